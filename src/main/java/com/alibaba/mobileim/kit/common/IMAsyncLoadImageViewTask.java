/*
 * Extends the image task to deliver the decoded bitmap to every view waiting for the same picture
 * and online state, showing a gray version for offline contacts. Views register through
 * isOnlineStatusPathInLoading, which tags each view with its path and adds it to a static map
 * keyed by path plus online flag. onPostExecute walks that set, updates the views whose tag still
 * matches, and removes them. Gray bitmaps come from toGrayscale and are cached under the url with
 * an _offline suffix, so one cached copy serves later offline views. An optional callback receives
 * the bitmap before any view is updated.
 */
package com.alibaba.mobileim.kit.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.wxlib.util.WXWeakHashSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IMAsyncLoadImageViewTask extends IMAsyncLoadImageTask {
	public interface IMAsyncLoadImageViewTaskCallback{
		public void onSuccess(Bitmap bitmap);
	}
	private IMAsyncLoadImageViewTaskCallback mIMAsyncLoadImageViewTaskCallback;
	/**
	 * Defaults to online, so constructors without a flag show the colour image.
	 */
	private boolean isOnline = true;
	private IYWContactWithOnlineInfo contactWithOnlineInfo = null;
	
	/**
	 * Shared by all tasks. The key is the path and flag joined, e.g. a.png with true gives
	 * "a.pngtrue", so online and offline waiters for one picture are kept apart.
	 */
	private static Map<String, WXWeakHashSet> sOnlineStatusPicPathMap = new HashMap<String, WXWeakHashSet>();	
	/**
	 * 加载完成后回调callback
	 * @param bitmapCache
	 * @param view
	 * @param url
	 * @param isOnline
	 * @param shape
	 * @param callback
	 */
	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, View view, String url, boolean isOnline, int shape,IMAsyncLoadImageViewTaskCallback callback) {		
		super(bitmapCache, url, shape);
		this.isOnline = isOnline;
		mIMAsyncLoadImageViewTaskCallback = callback;
	}
	/**
	 * 默认统一头像
	 * @param bitmapCache 
	 * @param view
	 * @param url
	 * @param shape
	 * @param isOnline 头像的在线状态
	 */
	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, View view, String url,
			 boolean isOnline, int shape) {
		super(bitmapCache, url, shape);
		this.isOnline = isOnline;
	}
	/**
	 * 指定形状和padding的头像
	 *
	 * @param bitmapCache
	 * @param view
	 * @param url
	 * @param isOnline
	 * @param shape
	 * @param padding
	 */
	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, ImageView view, String url, 
				boolean isOnline, int shape,int padding) {	
		super(bitmapCache, url, shape, padding);
		this.isOnline = isOnline;
	}

	/**
	 * 同上，另可指定半径为原始图宽度的1/radiusRate
	 *
	 * @param bitmapCache
	 * @param view
	 * @param url
	 * @param isOnline
	 * @param shape
	 * @param padding
	 * @param radiusRate
	 */
	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, ImageView view, String url,
									boolean isOnline, int shape,int padding,int radiusRate) {
		super(bitmapCache, url, shape, padding,radiusRate);
		this.isOnline = isOnline;
	}


	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, String url) {		
		super(bitmapCache, url);
	}


	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, String url, int shape) {		
		super(bitmapCache, url, shape);
	}

	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, String url, 
			IYWContactWithOnlineInfo contact, int shape) {
		super(bitmapCache, url, shape);
		this.contactWithOnlineInfo = contact;
		// Status 0 counts as online; the contact is kept so onPostExecute can re-read its status
		// later.
		this.isOnline = contact.getOnlineStatus() == 0;
	}
	
	public IMAsyncLoadImageViewTask(IMBitmapCache bitmapCache, String url, boolean isOnline, int shape) {
		super(bitmapCache, url, shape);
		this.isOnline = isOnline;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The callback gets the shaped bitmap before any gray conversion.
		if(mIMAsyncLoadImageViewTaskCallback!=null){
			mIMAsyncLoadImageViewTaskCallback.onSuccess(bitmap);
		}
		// The lookup uses this task's own isOnline, so only views registered with the same flag
		// are served.
		Set<Object> list = sOnlineStatusPicPathMap.get(url+isOnline);
		if (list != null) {		
			Iterator<Object> iterator = list.iterator();
			while (iterator.hasNext()) {
				View view = (View) iterator.next();
				if (view != null && view.getTag() instanceof String) {
					String tag = (String) view.getTag();
					// Views whose tag has changed to another url since registration are left
					// untouched and stay in the set.
					if(TextUtils.equals(url, tag)){
						boolean isOnlineFromStatus = isOnline;
						if(contactWithOnlineInfo != null) {
							// The contact's current status takes priority over the flag captured
							// at construction.
							isOnlineFromStatus = contactWithOnlineInfo.getOnlineStatus() == 0;
						}
						if(!isOnlineFromStatus) {
							// Reuses a gray copy cached earlier; otherwise it converts and caches
							// one, so later offline views share a single bitmap.
							Bitmap offlineBitmap = bitmapCache != null ? bitmapCache.get(url + "_offline") : null;
							if(offlineBitmap == null) {
								bitmap = toGrayscale(bitmap);
								offlineBitmap = bitmap;
								if(bitmap != null) {																					
									if (bitmapCache != null) {
										bitmapCache.save(url + "_offline", bitmap);
									}
								}					
							}
							// From here on, bitmap refers to the gray image for the rest of the
							// loop and for super.onPostExecute.
							bitmap = offlineBitmap;
						}
						if (bitmap != null) {
							if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bitmap);
							} else {
								view.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}										
						}
						// Removed through the iterator so the set can be changed while it is being
						// walked.
						iterator.remove();
						view.invalidate();
					}
				}			
			}
		}
		super.onPostExecute(bitmap);
	}

	public static boolean isOnlineStatusPathInLoading(String picPath, boolean isOnline, View view) {
		// The tag set here is what onPostExecute compares against url. The method returns true if
		// the view was already waiting under this path and flag, and false after adding it.
		view.setTag(picPath);
		String key = picPath + isOnline;
		boolean result = true;
		WXWeakHashSet list = sOnlineStatusPicPathMap.get(key);
		if(list == null) {
			list = new WXWeakHashSet();
			sOnlineStatusPicPathMap.put(key, list);
		}
		if (!list.contains(view)){
			list.add(view);
			result = false;
		}
		return result;
	}
	/**
	 * 将彩色图转换为黑白图
	 * @param bmpOriginal 彩色图
	 * @return 黑白图
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		Bitmap bmpGrayscale = null;
		// Returns null on null input or when the target bitmap can't be allocated; the original
		// bitmap is left as it is.
		if(bmpOriginal != null) {
			int width, height;
			height = bmpOriginal.getHeight();
			width = bmpOriginal.getWidth();
			try {
				bmpGrayscale = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				if (bmpGrayscale == null) {
					return bmpGrayscale;
				}
			} catch (OutOfMemoryError e) {
				return bmpGrayscale;
			}
			Canvas c = new Canvas(bmpGrayscale);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// 设置饱和度
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			// 设置着色器
			paint.setColorFilter(f);
			c.drawBitmap(bmpOriginal, 0, 0, paint);
		}
		return bmpGrayscale;
	}


}
