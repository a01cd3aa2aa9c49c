/*
 * Two-level string cache scoped to the signed-in user. Each key is prefixed with the current uid,
 * then looked up first in an in-memory LRU and then in the Realm-backed DataCacheObject store.
 * Writes and deletes touch both levels.
 */
package com.alibaba.android.luffy.commons;

import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.android.luffy.tools.UserManager;

public class RBDataCatcher {

	public static final String KEY_FEED_LIST = "feed_list";
	public static final String KEY_AOI_FEED_LIST = "aoi_feed_list_";
	public static final String KEY_LIKE_LIST = "like_list";
	public static final String KEY_COMMENT_LIST = "comment_list";
	
	public static final String KEY_FENCE_MEET_LIST = "fence_meet_list";

    public static final String KEY_USER_PROFILE = "user_profile_";
    public static final String KEY_USER_FEED = "user_feed_";
    
    public static final Object KEY_USER_PICLIST = "user_piclist_";
    
    public static final String KEY_RECENT_GIFS = "recent_gifs";
	
	/**
	 * Capacity counts bytes: sizeOf adds the key and value lengths in the default charset, so
	 * entries are evicted once their total passes 1,048,576.
	 */
	private static LruCache<String, String> sMemoryCache = new LruCache<String, String>(1*1024*1024) {
		@Override
		protected int sizeOf(String key, String value) {
			return key.getBytes().length + value.getBytes().length;
		}		
	};
	
	public static String getValue(final String aKey) {
		String key = getRealKey(aKey);
		
		String value = getValueFromMemory(key);
		
		if(value == null) {
			// A store hit is returned without being placed in memory.
			value = DataCacheObject.getValue(key);
		}
		
		return value;
	}
	
	private static String getValueFromMemory(final String key) {
		String value = null;
		if(key != null) {
			value = sMemoryCache.get(key);
		}
		return value;
	}
	
	/**
	 * With uid "42", "feed_list" becomes "42_feed_list". An empty key or missing uid yields null,
	 * which makes saveOrUpdate and delete do nothing and getValue return null.
	 */
	private static String getRealKey(final String key) {
		String realKey = null;
		if(!TextUtils.isEmpty(key)) {
			String uid = UserManager.getInstance().getUid();
			if(!TextUtils.isEmpty(uid)) {
				realKey = uid + "_" + key;
			}
		}
		return realKey;
	}
	
	public static void saveOrUpdate(final String aKey, final String value) {
		String key = getRealKey(aKey);
		if(key == null || value == null) {
			return;
		}
		
		String oldData = getValueFromMemory(key);
		// Both writes are skipped only when memory already holds an equal value; a memory miss
		// always writes through.
		if(oldData != null && oldData.equals(value)) {
			return;
		}
		
		sMemoryCache.put(key, value);
		DataCacheObject.saveOrUpdate(key, value);		
	}
	
	
	public static void delete(final String aKey) {
		String key = getRealKey(aKey);
		
		if(key != null){
			sMemoryCache.remove(key);			
			DataCacheObject.delete(key);
		}
	}
}
