/*
 * Holds resolved host entries in one map per mobile network type and one map per Wi-Fi access
 * point, and picks the map from the network state on every call. query, insert, delete and count
 * all go through currentCache, which throws when there is no connection. Wi-Fi maps are keyed by
 * BSSID in a list kept in most-recently-used order and capped at ten. insert evicts an entry once
 * a map holds more than 100 hosts, and it updates existing entries in place. Each call to init
 * replaces the singleton.
 */
package com.alibaba.sdk.android.media.httpdns;

import android.content.Context;

import com.alibaba.sdk.android.media.utils.NetConnection;
import com.alibaba.sdk.android.media.utils.NetState;
import com.alibaba.sdk.android.media.utils.NetUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 缓存数据
 * 
 */
final class HttpDNSCache {
	private static HttpDNSCache INSTANCE;

	private Context mContext;
	/**
	 * Separate maps keep an IP resolved on one network type from being served after a switch to
	 * another type.
	 */
	private ConcurrentMap<String, HostObject> DNS_CACHE_2G;
	private ConcurrentMap<String, HostObject> DNS_CACHE_3G;
	private ConcurrentMap<String, HostObject> DNS_CACHE_4G;
	
	/**
	 * The most recently used access point is first; Wifi_Cache_Lock guards the list because
	 * LinkedList is not thread-safe.
	 */
	private LinkedList<WiFiCacheEntry> DNS_CACHE_WIFI_LIST;
	private ReadWriteLock Wifi_Cache_Lock;
	
	private HttpDNSCache(Context context) {
		mContext = context;

		DNS_CACHE_2G = new ConcurrentHashMap<String, HostObject>();
		DNS_CACHE_3G = new ConcurrentHashMap<String, HostObject>();
		DNS_CACHE_4G = new ConcurrentHashMap<String, HostObject>();

		DNS_CACHE_WIFI_LIST = new LinkedList<WiFiCacheEntry>();
		Wifi_Cache_Lock = new ReentrantReadWriteLock();
	}

	public static void init(Context context) {
		// Replaces any previous instance and drops all cached entries.
		INSTANCE = new HttpDNSCache(context);
	}

	public static HttpDNSCache getInstance() {
		return INSTANCE;
	}

	/**
	 * 根据网络情况返回缓存个数
	 */
	int count() throws Exception {
		ConcurrentMap<String, HostObject> cache = currentCache();
		// -1 means no map could be chosen, for example on Wi-Fi with no readable BSSID.
		return (cache != null) ? cache.size() : -1;
	}

	/**
	 * 缓存查询
	 */
	HostObject query(String hostName) throws Exception {
		// A null or empty name throws instead of returning null, and the exception reaches the
		// caller of getIpByHost.
		if (hostName == null || hostName.length() == 0) {
			throw new IllegalArgumentException("HostName is illegal");
		}
		HostObject host = null;
		ConcurrentMap<String, HostObject> cache = currentCache();
		// An empty or unselectable map gives null, which getIpByHost treats as a miss.
		if (cache != null && cache.size() > 0) {
			host = cache.get(hostName);
			HttpDNSLog.logD("[HttpDNSCache.query] - Query " + hostName
					+ " from cache:" + host);
		}
		return host;
	}

	/**
	 * 插入缓存
	 */
	boolean insert(HostObject host) {
		if (host == null) {
			return false;
		}

		try {
			ConcurrentMap<String, HostObject> cache = currentCache();
			if (cache != null) {
				// 如果当前缓存数已经超过允许缓存的数量，剔除一个缓存
				if (cache.size() > 100) {
					// Eviction runs before the put, so a map with 101 entries loses one and the
					// new host brings it back to 101; 100 acts as a threshold, not an exact cap.
					HostObject delete = deleteOneExpiredInfo(cache);
					if (delete != null) {
						HttpDNSLog
								.logD("[HttpDNSCache.insert] - Exceed max num, delete:"
										+ delete);
					}
				}
				HostObject old = cache.get(host.getHostName());
				if (old == null) { // 初次插入缓存
					HttpDNSLog
							.logD("[HttpDNSCache.insert] - Insert into cache:"
									+ host);
					cache.put(host.getHostName(), host);
				} else { // 更新存在的缓存
					HttpDNSLog
							.logD("[HttpDNSCache.insert] - Update expired cache:"
									+ old);
					// An existing entry is updated field by field instead of being replaced, so
					// any caller still holding that HostObject sees the new IP, TTL and query
					// time.
					old.setIp(host.getIp());
					old.setTtl(host.getTtl());
					old.setQueryTime(host.getQueryTime());
				}
				return true;
			}
		} catch (Exception e) {
			if (HttpDNSLog.isEnabled()) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 根据域名信息，删除缓存
	 */
	boolean delete(String hostName) {
		if (hostName == null || hostName.length() == 0) {
			return false;
		}
		try {
			ConcurrentMap<String, HostObject> cache = currentCache();
			if (cache != null) {
				// Returns true only when the current network's map held an entry for that name.
				HostObject del = cache.remove(hostName);
				HttpDNSLog.logD("[HttpDNSCache.delete] - Delete " + hostName
						+ " from cache:" + del);
				if (del != null) {
					return true;
				}
			}

		} catch (Exception e) {
			if (HttpDNSLog.isEnabled()) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 删除第一个过期的缓存；遍历到最后一个元素时，再随机删除一个元素
	 */
	private HostObject deleteOneExpiredInfo(
			ConcurrentMap<String, HostObject> cache) {
		// Walks the entries once and remembers the key at position randomNum; the first expired
		// entry is removed and the loop stops. Example: size 4, randomNum 2, nothing expired, so
		// pos ends at 4 and the key seen at position 2 is removed.
		HostObject delete = null;

		// insert calls this only above 100 entries, so nextInt never receives zero.
		int size = cache.size();
		Random random = new Random();
		// randomNum是个0到size-1的数，不可能等于size
		// 如果size是2，那么就是0和1
		int randomNum = random.nextInt(size);

		int pos = 0;
		String deleteKey = null;
		for (Iterator<Map.Entry<String, HostObject>> iterator = cache.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, HostObject> entry = iterator.next();
			if (randomNum == pos) {
				deleteKey = entry.getKey();
			}
			pos++;
			HostObject host = entry.getValue();
			if (host.isExpired()) {
				delete = cache.remove(entry.getKey());
				break;
			}
		}

		// 遍历到最后一个元素时，随机删除一个元素
		if (pos > 0 && pos >= size && deleteKey != null) {
			delete = cache.remove(deleteKey);
		}

		return delete;
	}

	/**
	 * 返回根据网络情况对应的cache，网络未连接时抛出异常
	 */
	private ConcurrentMap<String, HostObject> currentCache() throws Exception {
		// A missing connection surfaces as an exception: query and count pass it on, while insert
		// and delete catch it and return false.
		NetState status = NetUtils.getNetState();
		if (status == null || status == NetState.NET_NO) {
			throw new Exception("Network is not connected");
		}

		HttpDNSLog.logD("[HttpDNSCache.currentCache] - current network: "
                                      + status.getFormat());
		switch (status) {
		case NET_2G:
			return DNS_CACHE_2G;
		case NET_3G:
			return DNS_CACHE_3G;
		case NET_4G:
			return DNS_CACHE_4G;
		case NET_WIFI:
			return getCurrentWifiCache();
		}

		// Any other state gives null, and callers treat that as having no cache.
		return null;
	}
	
	/**
	 * 更新多个wifi缓存策略
	 */
	private ConcurrentMap<String, HostObject> getCurrentWifiCache() {
		// With no BSSID there is no Wi-Fi map, so Wi-Fi lookups miss and inserts return false.
		String wifiBSSID = NetConnection.getWifiBSSID(mContext);
		
		if (wifiBSSID == null || wifiBSSID.length() <= 0 || DNS_CACHE_WIFI_LIST == null) {
			return null;
		}
		
		HttpDNSLog.logD("[HttpDNSCache.getCurrentWifiCache] - current wifi bssid: " + wifiBSSID);
		
		// The write lock is taken even for a lookup because a hit reorders the list.
		Wifi_Cache_Lock.writeLock().lock();
		try {
			int index = 0;
			Iterator<WiFiCacheEntry> iterator = DNS_CACHE_WIFI_LIST.iterator();
			while (iterator.hasNext()) {
				WiFiCacheEntry wifiCacheItem = iterator.next();
				if (wifiCacheItem.equalBssid(wifiBSSID)) {
					//发现现有的wifi存在，移到第一的位置，之所以要移到第一个位置是为了实现LRU
					//并不是因为每次都要访问第一个。
					if (index != 0) {
						// Moving a hit to the front keeps the list in recency order, so removeLast
						// drops the access point used least recently.
						DNS_CACHE_WIFI_LIST.remove(index);
						DNS_CACHE_WIFI_LIST.addFirst(wifiCacheItem);
					}

					return wifiCacheItem.wifiCache;
				}
				index++;
			}
			
		} finally {
			Wifi_Cache_Lock.writeLock().unlock();
		}
		//发现存在新的wifi就新建一个cache保存缓存的内容
		ConcurrentMap<String, HostObject> tempWifiCache = new ConcurrentHashMap<String, HostObject>();
		// A new access point gets an empty map at the front; past ten entries the oldest is
		// dropped together with its cached hosts.
		WiFiCacheEntry newCacheEntry = new WiFiCacheEntry(wifiBSSID,tempWifiCache);
		
		Wifi_Cache_Lock.writeLock().lock();
		try {
			DNS_CACHE_WIFI_LIST.addFirst(newCacheEntry);
			if (DNS_CACHE_WIFI_LIST.size() > 10) {
				DNS_CACHE_WIFI_LIST.removeLast();
			}
			return newCacheEntry.wifiCache;
			
		} finally {
			Wifi_Cache_Lock.writeLock().unlock();
		}
	}

	static class WiFiCacheEntry {
		private String wifiBSSID;
		private ConcurrentMap<String, HostObject> wifiCache;
		
		public WiFiCacheEntry(String _wifiBSSID, ConcurrentMap<String, HostObject> _wifiCache) {
			wifiBSSID = _wifiBSSID;
			wifiCache = _wifiCache;
		}
		
		/**
		 * A null or empty BSSID on either side never matches.
		 */
		boolean equalBssid(String bssid) {
			return (wifiBSSID != null && wifiBSSID.length() > 0 
				&& bssid != null && bssid.length() > 0)? wifiBSSID.equals(bssid) : false;
		}
	}
}
