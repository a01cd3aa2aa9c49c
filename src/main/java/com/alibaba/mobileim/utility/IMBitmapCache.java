/*
 * Keeps process-wide LRU caches of decoded bitmaps keyed by URL, one per kind of cache, each
 * capped by a byte budget taken from the VM's maximum heap. It also builds default avatar bitmaps
 * lazily, and every cache shares them. getInstance picks or creates the instance for a cache type,
 * and save and get go through that instance's LruCache under the instance lock. Each instance
 * registers with MemoryManager when it is built, so MemoryManager can ask its size and tell it to
 * evict everything on low memory. The default-head getters decode a drawable once, shape it as a
 * round rect or a circle through the inherited head-image hooks, and keep a grayscale copy for
 * offline display.
 */
package com.alibaba.mobileim.utility;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.collection.LruCache;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.sdk.android.R;

public class IMBitmapCache extends AspectHeadImage implements MemoryManager.MemoryManagerListener{
	
	private BaseAdvice advice;
	private BaseAdvice uiAdvice;
	private String mObjectName = "";	

	private static IMBitmapCache headCache;
	private static IMBitmapCache roundHeadCache;
	private static IMBitmapCache circleHeadCache;
	private static IMBitmapCache expressionCache;
	private static IMBitmapCache imageCache;
	private static IMBitmapCache anonymousCache;
	/**
	 * Shared by every cache instance and published by double-checked locking on myLock; volatile
	 * lets the unlocked null check see a fully built bitmap.
	 */
	private static volatile Bitmap defaultHead;
	private static volatile Bitmap offlineDefaultHead;
	private static volatile Bitmap defaultRoomHead;
	/**
	 * One lock guards the creation of all default avatar bitmaps, apart from the per-instance lock
	 * used by save and get.
	 */
	private static final Object myLock = new Object();

	private int mCacheType;

	/**
	 * The capacity is in bytes, not entries, because sizeOf below reports each bitmap's byte size.
	 */
	private LruCache<String, Bitmap> mBitmaps;
	private int defaultHeadImageResId;

	private IMBitmapCache(int maxSize, int cacheType, String cacheName) {
		advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
		uiAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
		mBitmaps = new LruCache<String, Bitmap>(maxSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// getByteCount is missing before API 12, so the size there is bytes per row times
				// rows. A 100x100 ARGB_8888 bitmap is 400 * 100 = 40,000 bytes either way.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				} else {
					return bitmap.getByteCount();
				}
			}
		};
		// The registration key depends on cacheType, and MemoryManager later calls back
		// onGetMemory and onLowMemory.
		MemoryManager.getInstance().addListener("BitmapCache" + cacheType, this);

		mCacheType = cacheType;
	}

	public int getCacheType() {
		return mCacheType;
	}

	public void setCacheType(int type) {
		mCacheType = type;
	}

	public static final int HEAD_CACHE = 1;
	public static final int IMAGE_CACHE = 2;
	public static final int ROUND_HEAD_CACHE = 3;
	public static final int CIRCLE_HEAD_CACHE = 4;
	public static final int EXPRESSION_CACHE = 5;

	/**
	 * Synchronized on the class, so concurrent first calls for one type build only one instance.
	 * With a 256 MB heap, the head, expression and fallback caches get 8 MB (1/32), and the round
	 * and circle caches get 16 MB (1/16).
	 */
	public synchronized static IMBitmapCache getInstance(int cacheType) {
		switch (cacheType) {
		case HEAD_CACHE:
			if (headCache == null) {
				final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
				int cacheSize = MAX_MEMORY / 32;
				headCache = new IMBitmapCache(cacheSize, cacheType, "headCache");
			}
			return headCache;
		case ROUND_HEAD_CACHE:
			if (roundHeadCache == null) {
				final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
				int cacheSize = MAX_MEMORY / 16;
				roundHeadCache = new IMBitmapCache(cacheSize, cacheType, "roundHeadCache");
			}
			return roundHeadCache;
		case CIRCLE_HEAD_CACHE:
		// Image and circle-head requests share one instance; whichever type asks first sets its
		// recorded cache type and registration key.
		case IMAGE_CACHE:
			if (circleHeadCache == null) {
				final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
				int cacheSize = MAX_MEMORY / 16;
				circleHeadCache = new IMBitmapCache(cacheSize, cacheType, "circleHeadCache");
			}
			return circleHeadCache;
		case EXPRESSION_CACHE:
			if (expressionCache == null) {
				final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
				int cacheSize = MAX_MEMORY / 32;
				expressionCache = new IMBitmapCache(cacheSize, cacheType, "expressionCache");
			}
			return expressionCache;			
		// Any unknown type value falls through to one shared fallback cache.
		default:
			if (anonymousCache == null) {
				final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
				int cacheSize = MAX_MEMORY / 32;
				anonymousCache = new IMBitmapCache(cacheSize, cacheType, "anonymousCache");
			}
			return anonymousCache;
		}
	}

	/**
	 * Evicts entries but keeps the instances; a cache that was never created is skipped.
	 */
	public synchronized static void clearCache() {
		if(headCache != null){
			headCache.clear();
		}
		if(imageCache != null){
			imageCache.clear();
		}
		if(anonymousCache != null){
			anonymousCache.clear();
		}
		if(circleHeadCache != null){
			circleHeadCache.clear();
		}
	}

	/**
	 * Empty or null URLs and null bitmaps are ignored. A new entry for an existing URL replaces
	 * the old one and may push older entries out of the budget.
	 */
	public synchronized void save(String url, Bitmap mBitmap) {
		if (!TextUtils.isEmpty(url) && mBitmap != null) {
			mBitmaps.put(url, mBitmap);
		}
	}

	/**
	 * Returns null for an empty key or a miss; a hit makes that entry the most recently used.
	 */
	public synchronized Bitmap get(String url) {
		if (!TextUtils.isEmpty(url)) {
			return mBitmaps.get(url);
		} else
			return null;
	}

	private synchronized void clear() {
		mBitmaps.evictAll();
	}

	/**
	 * 获取默认用户头像
	 * @param online true表示返回相色的头像，否则返回灰色的头像
	 */
	public Bitmap getDefaultHead(boolean online) {
		// The unlocked check lets calls skip the lock once both bitmaps exist; inside the lock
		// each field is checked again.
		if(defaultHead == null || offlineDefaultHead == null){
			synchronized(myLock){
				if (defaultHead == null) {
					Bitmap defaultHeadBitmap;
					// A resource id of 0 means no custom avatar was configured, so the bundled
					// default drawable is used.
					if(getDefaultHeadImageResId() == 0){
						defaultHeadBitmap = BitmapFactory.decodeResource(
							YWChannel.getApplication().getResources(), R.drawable.aliwx_head_default);
					}else{
						defaultHeadBitmap = BitmapFactory.decodeResource(
								YWChannel.getApplication().getResources(), getDefaultHeadImageResId());
					}
					if(defaultHeadBitmap != null){
						if(isNeedRoundRectHead()){
							// The radius is half the width, so a 120 px wide image gets a radius
							// of 60.
							defaultHead = IMImageUtils.getRoundBitmap(defaultHeadBitmap, defaultHeadBitmap.getWidth() / 2, getRoundRectRadius());
						}else{
							defaultHead = IMImageUtils.getCircleBitmap(defaultHeadBitmap, defaultHeadBitmap.getWidth() / 2);
						}
						// The decoded source is recycled because only the shaped copy is kept.
						defaultHeadBitmap.recycle();
					}
				}
				// The grayscale copy is made from the shaped head. If decoding failed, both fields
				// stay null and both variants return null.
				if (offlineDefaultHead == null && defaultHead != null) {
					offlineDefaultHead = IMImageUtils.toGrayscale(defaultHead);
				}
			}
		}
		return online ? defaultHead : offlineDefaultHead;
	}

	//默认群头像
	private static volatile Bitmap defaultTribeHead;
	private static volatile Bitmap offlineDefaultTribeHead;
	/**
	 * Same lazy, double-checked pattern as getDefaultHead, but always uses the bundled tribe
	 * drawable with no custom resource id.
	 */
	public Bitmap getDefaultTribeHead(boolean online) {
		if(defaultTribeHead == null || offlineDefaultTribeHead == null){
			synchronized(myLock){
				if (defaultTribeHead == null) {
					Bitmap defaultHeadBitmap = BitmapFactory.decodeResource(
							YWChannel.getApplication().getResources(), R.drawable.aliwx_tribe_head_default);
					if(defaultHeadBitmap != null){
						if(isNeedRoundRectHead()){
							defaultTribeHead = IMImageUtils.getRoundBitmap(defaultHeadBitmap, defaultHeadBitmap.getWidth() / 2, getRoundRectRadius());
						}else{
							defaultTribeHead = IMImageUtils.getCircleBitmap(defaultHeadBitmap, defaultHeadBitmap.getWidth() / 2);
						}
						defaultHeadBitmap.recycle();
					}
				}
				if (offlineDefaultTribeHead == null && defaultTribeHead != null) {
					offlineDefaultTribeHead = IMImageUtils.toGrayscale(defaultTribeHead);
				}
			}
		}
		return online ? defaultTribeHead : offlineDefaultTribeHead;
	}
	
	/**
	 * 获取默认群头像
	 */
	public Bitmap getDefaultRoomHead() {
		// The room head has no offline variant, so only one bitmap is built.
		if(defaultRoomHead == null){
			synchronized(myLock){
				if (defaultRoomHead == null) {
					Bitmap defaultHeadBitmap = BitmapFactory.decodeResource(
							YWChannel.getApplication().getResources(), R.drawable.aliwx_room_head_default);
					if(defaultHeadBitmap != null){
						if(isNeedRoundRectHead()){
							defaultRoomHead = IMImageUtils.getRoundBitmap(defaultHeadBitmap, defaultHeadBitmap.getWidth() / 2, getRoundRectRadius());
						}else{
							defaultRoomHead = IMImageUtils.getCircleBitmap(defaultHeadBitmap, defaultHeadBitmap.getWidth() / 2);
						}
						defaultHeadBitmap.recycle();
					}
				}
			}
		}
		return defaultRoomHead;
	}

	@Override
	public synchronized int onGetMemory() {
		// Reports the total bytes held, as summed by sizeOf.
		return mBitmaps != null ? mBitmaps.size() : 0;
	}

	@Override
	public void onLowMemory() {
		// Evicts under the instance lock so it cannot interleave with save or get.
		synchronized(this){
			if (mBitmaps != null) {
				mBitmaps.evictAll();
				WxLog.d("@mem", this.getObjectName() + "mBitmaps.evictAll();");
			}
		}
	}

	public String getObjectName() {
		return this.mObjectName;
	}
	
	/**
	 * Clears the caches, then nulls these slots so the next getInstance builds fresh instances;
	 * the default avatar bitmaps are kept.
	 */
	public synchronized static void recycleCache(){
		clearCache();
		headCache = null;
		imageCache = null;
		anonymousCache = null;
		circleHeadCache = null;
		
	}
	
	
}
