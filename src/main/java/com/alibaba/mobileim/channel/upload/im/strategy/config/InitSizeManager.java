/*
 * Remembers two learned segment sizes per network id from NetworkStatusProvider. The initial size
 * is kept as JSON in SharedPreferences and cached in lastInitSegmentMap; the best size is held
 * only in lastBestSegmentMap. decideInitSize prefers the best size, then the initial size, then a
 * per-network-type default. The update methods store new values, and the tryToClear methods record
 * a size's speed on first use and drop both sizes through revertAllSize when a later speed strays
 * too far. Each public method skips the UPLOAD_NO_NET_ID key and does its work under the static
 * lock.
 */
package com.alibaba.mobileim.channel.upload.im.strategy.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusProvider;
import com.alibaba.sharkupload.core.util.AppUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSizeManager {
	private static final String TAG = "InitSizeManager";
	public static final String SharedPreferencesName = "InitSizeManager";
	public static final String KEY_INITSIZE = "initsize";
	public static final String KEY_INITSPEED = "bestspeed";
	public static final String INIT_PREFIX = "_init";
	/**
	 * Guards read-then-write sequences across both maps and the preferences; the synchronized maps
	 * on their own only protect single calls.
	 */
	private static final Object lock = new Object();
	public static final Map<String, BestSegement> lastBestSegmentMap = Collections
			.synchronizedMap(new HashMap<String, BestSegement>());
	public static final Map<String, InitSegement> lastInitSegmentMap = Collections
			.synchronizedMap(new HashMap<String, InitSegement>());
	/**
	 * Created when the class loads, so AppUtil.getApplication() must already return the
	 * application by first use.
	 */
	private static final SharedPreferences preferences = AppUtil
			.getApplication().getSharedPreferences(SharedPreferencesName,
					Context.MODE_PRIVATE);

	/**
	 * Maps the current network type to a configured default; no-net and unknown types fall back to
	 * the 2G size.
	 */
	private static long getDefaultSize() {
		NetworkStatusProvider.NetworkStatus networkStatus = NetworkStatusProvider.getNetworkStatus();
		long result = 0;
		if (networkStatus == NetworkStatusProvider.NetworkStatus.STATUS_WIFI) {
			result = DynmaicConfig.SEGEMENT_SIZE_WIFI;
		} else if (networkStatus == NetworkStatusProvider.NetworkStatus.STATUS_4G) {
			result = DynmaicConfig.SEGEMENT_SIZE_4G;
		} else if (networkStatus == NetworkStatusProvider.NetworkStatus.STATUS_3G) {
			result = DynmaicConfig.SEGEMENT_SIZE_3G;
		} else if (networkStatus == NetworkStatusProvider.NetworkStatus.STATUS_2G) {
			result = DynmaicConfig.SEGEMENT_SIZE_2G;
		} else if (networkStatus == NetworkStatusProvider.NetworkStatus.STATUS_NONET) {
			result = DynmaicConfig.SEGEMENT_SIZE_2G;
		} else {
			result = DynmaicConfig.SEGEMENT_SIZE_2G;
		}
		return result;
	}

	/**
	 * 获取初始值片段初始值
	 */
	public static long decideInitSize() {
		// A zero size in a cache hit or a stored entry counts as absent, so lookup falls through
		// to the next source.
		if (DynmaicConfig.IS_DYNAMIC_INIT || DynmaicConfig.IS_DYNAMIC_BEST) {
			String key = NetworkStatusProvider.getNetworkUniqueId();
			if (!TextUtils.equals(key, "UPLOAD_NO_NET_ID")) {
				synchronized (lock) {
					if (DynmaicConfig.IS_DYNAMIC_BEST) {
						BestSegement bestSegement = lastBestSegmentMap.get(key);
						if (bestSegement != null && bestSegement.size != 0) {
							return bestSegement.size;
						}
						bestSegement = BestSegement.query(key);
						if (bestSegement != null && bestSegement.size != 0) {
							return bestSegement.size;
						}
					}
					if (DynmaicConfig.IS_DYNAMIC_INIT) {
						InitSegement initSegement = lastInitSegmentMap.get(key);
						if (initSegement != null && initSegement.size != 0) {
							return initSegement.size;
						}
						initSegement = InitSegement.query(key);
						if (initSegement != null && initSegement.size != 0) {
							return initSegement.size;
						}
					}
					return getDefaultSize();
				}
			}
		}
		return getDefaultSize();
	}

	public static void updateInitSize() {
		if (DynmaicConfig.IS_DYNAMIC_INIT) {
			String key = NetworkStatusProvider.getNetworkUniqueId();
			if (!TextUtils.equals(key, "UPLOAD_NO_NET_ID")) {
				synchronized (lock) {
					// Grows from the in-memory cached value, or from the default when none is
					// cached; e.g. default 100 with factor 1.5 stores 150.
					InitSegement preInitSegement = lastInitSegmentMap.get(key);
					long resultSize;
					if (preInitSegement == null) {
						resultSize = (long) (getDefaultSize() * DynmaicConfig.INITSEIZE_GROW_FACTOR);
					} else {
						resultSize = (long) (preInitSegement.size * DynmaicConfig.INITSEIZE_GROW_FACTOR);
					}
					// Sizes not above the current default are only logged, never saved.
					if (resultSize <= getDefaultSize()){
						LogProxy.getInstance().i(TAG, "updateInitSize  key=" + key
								+ ",resultSize=" + resultSize+" 小于默认值");
					}else {
						LogProxy.getInstance().i(TAG, "updateInitSize  key="
								+ key + ",resultSize=" + resultSize);
						InitSegement initSegement = new InitSegement();
						initSegement.size = resultSize;
						initSegement.speed = 0;
						initSegement.save(key);
					}
				}
			}
		}
	}

	public static void tryToClearInitSize(long size, float speed) {
		if (DynmaicConfig.IS_DYNAMIC_INIT) {
			String key = NetworkStatusProvider.getNetworkUniqueId();
			if (!TextUtils.equals(key, "UPLOAD_NO_NET_ID")) {
				synchronized (lock) {
					InitSegement initSegement = null;
					// A cached entry skips the preferences read; only a missing key triggers
					// query, which also fills the cache.
					if (!lastInitSegmentMap.containsKey(key)) {
						initSegement = InitSegement.query(key);
					} else {
						initSegement = lastInitSegmentMap.get(key);
					}
					// Acts only when the size just used equals the stored initial size; other
					// sizes leave the entry untouched.
					if (initSegement != null && initSegement.size != 0
							&& initSegement.size == size) {
						// A speed of 0 means no reference yet, so the first speed measured at this
						// size is recorded.
						if (initSegement.speed == 0) {
							initSegement.speed = speed;
							initSegement.save(key);
						} else {
							// A relative deviation |speed - ref| / ref at or above REINIT_FACTOR
							// clears both sizes; e.g. ref 100 and speed 60 gives 0.4.
							if ((Math.abs(speed - initSegement.speed) / initSegement.speed) < DynmaicConfig.REINIT_FACTOR) {
							} else {
								LogProxy.getInstance().i(TAG,
										"tryToClearInitSize " + "size=" + size
												+ ",speed=" + speed);
								revertAllSize();
							}
						}
					}
				}
			}
		}
	}

	public static boolean existBestSize() {
		boolean result = false;
		if (DynmaicConfig.IS_DYNAMIC_BEST) {
			String key = NetworkStatusProvider.getNetworkUniqueId();
			if (!TextUtils.equals(key, "UPLOAD_NO_NET_ID")) {
				synchronized (lock) {
					// Checks only the in-memory map, so a best size exists only within the running
					// process.
					result = lastBestSegmentMap.containsKey(key);
				}
			}
		}
		return result;
	}

	public static void tryToClearBestSize(long size, float speed) {
		if (DynmaicConfig.IS_DYNAMIC_BEST) {
			String key = NetworkStatusProvider.getNetworkUniqueId();
			if (!TextUtils.equals(key, "UPLOAD_NO_NET_ID")) {
				synchronized (lock) {
					BestSegement bestSegement = BestSegement.query(key);
					if (bestSegement != null && bestSegement.size != 0
							&& bestSegement.size == size) {
						if (bestSegement.speed == 0) {
							bestSegement.speed = speed;
							bestSegement.save(key);
						} else {
							if ((Math.abs(speed - bestSegement.speed) / bestSegement.speed) < DynmaicConfig.REINIT_FACTOR) {
							} else {
								LogProxy.getInstance().i(TAG,
										"tryToClearBestSize " + "size=" + size
												+ ",speed=" + speed);
								revertAllSize();
							}
						}
					}
				}
			}
		}
	}

	public static void updateBestSize(long size) {
		if (DynmaicConfig.IS_DYNAMIC_BEST) {
			String key = NetworkStatusProvider.getNetworkUniqueId();
			if (!TextUtils.equals(key, "UPLOAD_NO_NET_ID")) {
				synchronized (lock) {
					if (size <= getDefaultSize()){
						LogProxy.getInstance().i(TAG, "updateInitSize  key=" + key
								+ ",size=" + size +" 小于默认值");
					}else {
						// Reuses the cached object when present, so any holder of it sees the new
						// values.
						BestSegement bestSegement = lastBestSegmentMap.get(key);
						if (bestSegement == null) {
							bestSegement = new BestSegement();
						}
						LogProxy.getInstance().i(TAG, "updateInitSize  key="
								+ key + ",size=" + size);
						bestSegement.size = size;
						// Resetting speed to 0 makes the next tryToClearBestSize at this size
						// record a fresh reference.
						bestSegement.speed = 0;
						bestSegement.save(key);
					}
				}
			}
		}
	}

	public static void revertAllSize() {
		if (DynmaicConfig.IS_DYNAMIC_INIT || DynmaicConfig.IS_DYNAMIC_BEST) {
			String key = NetworkStatusProvider.getNetworkUniqueId();
			if (!TextUtils.equals(key, "UPLOAD_NO_NET_ID")) {
				synchronized (lock) {
					LogProxy.getInstance().i(TAG, "revertAllSize key=" + key);
					// Removes both entries for the current network, so the next decideInitSize
					// returns the default.
					InitSegement.delete(key);
					BestSegement.delete(key);
				}
			}
		}
	}

	/**
	 * Initial-size record; save writes it as JSON under key + INIT_PREFIX and caches this
	 * instance.
	 */
	private static final class InitSegement {
		public long size;
		public float speed;

		public void save(String key) {
			JSONObject lastSuccessSegement = new JSONObject();
			try {
				lastSuccessSegement.put(KEY_INITSIZE, size);
				lastSuccessSegement.put(KEY_INITSPEED, speed);
				SharedPreferences.Editor ed = preferences.edit();
				ed.putString(key + INIT_PREFIX, lastSuccessSegement.toString());
				// The map is updated only after the JSON was built and committed.
				ed.commit();
				lastInitSegmentMap.put(key, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns null when nothing is stored or the JSON is malformed; a stored size of 0 deletes
		 * the entry and also returns null. A valid entry is cached in lastInitSegmentMap.
		 */
		public static InitSegement query(String key) {
			InitSegement result = null;
			String segementjson = preferences.getString(
					key + InitSizeManager.INIT_PREFIX, "");
			if (!TextUtils.isEmpty(segementjson)) {
				try {
					JSONObject jsonObject = new JSONObject(segementjson);
					result = new InitSegement();
					result.size = jsonObject.optLong(InitSizeManager.KEY_INITSIZE);
					if (result.size == 0) {
						InitSegement.delete(key);
						return null;
					}
					// A missing speed reads as 0, which tryToClearInitSize treats as not yet
					// measured.
					result.speed = (float) jsonObject.optDouble(InitSizeManager.KEY_INITSPEED, 0);
					lastInitSegmentMap.put(key, result);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			return result;
		}

		public static void delete(String key) {
			SharedPreferences.Editor ed = preferences.edit();
			ed.remove(key + InitSizeManager.INIT_PREFIX);
			ed.commit();
			lastInitSegmentMap.remove(key);
		}
	}

	/**
	 * Best-size record kept only in memory; nothing goes to preferences, so it is lost when the
	 * process ends.
	 */
	private static final class BestSegement {
		public long size;
		public float speed;

		public void save(String key) {
			lastBestSegmentMap.put(key, this);
		}

		public static BestSegement query(String key) {
			return lastBestSegmentMap.get(key);
		}

		public static void delete(String key) {
			lastBestSegmentMap.remove(key);
		}
	}
}
