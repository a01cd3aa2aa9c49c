/*
 * Throttles repeated clicks per integer id and widens the touch area of small views. One lazily
 * created singleton holds an LRU map from id to the last accepted click time. The three
 * isClickable methods share that map, each with its own time window. The tap helpers defer their
 * work with parent.post so that hit rects are read after layout, and they tag the view under
 * clickReginExpandedFlag so its area is expanded only once.
 */
package com.alibaba.mobileim.utility;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.TouchDelegate;
import android.view.View;

public class IMClickManager {
	/**
	 * Double-checked locking; volatile keeps the unsynchronized read from seeing a half-built
	 * instance.
	 */
	public volatile static IMClickManager mInstance = null;

	/**
	 * A resource id used only as a View tag key, because setTag(int, Object) needs an app resource
	 * id.
	 */
	public static int clickReginExpandedFlag = org.android.agoo.huawei.R.string.upsdk_ota_notify_updatebtn;
	/**
	 * Shared by all three throttle methods, so one id checked with different windows is compared
	 * against the same last accepted time.
	 */
	private IMLRUMap<Integer, Long> laskClickTimeMap = new IMLRUMap<Integer, Long>(100);
	
	public static IMClickManager getInstance(){
		if(mInstance == null){
			synchronized (IMClickManager.class) {
				if(mInstance == null){
					mInstance =  new IMClickManager();
				}				
			}
			
		}
		return mInstance;
	}
	
	/**
	 * 1s点击限制<br>
	 * 通过三个不同的方法把id作为key分别用于隔开1000ms,700ms,200ms的点击<br>
	 */
	public boolean isClickable1s(Integer id){
		// The window runs from the last accepted click, because rejected clicks leave the stored
		// time unchanged. Clicks at 0, 600 and 1100 ms return true, false, true.
		Long lastClickTime = laskClickTimeMap.get(id);
		boolean isClickable;
		if(lastClickTime == null){
			laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
			isClickable = true;
		}else{
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
				isClickable = false;
			}else{
				laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
				isClickable = true;
			}
		}
		return isClickable;
	}
	
	/**
	 * 通过三个不同的方法把id作为key分别用于隔开1000ms,700ms,200ms的点击<br>
	 */
	public boolean isClickable700ms(Integer id){
		Long lastClickTime = laskClickTimeMap.get(id);
		boolean isClickable;
		if(lastClickTime == null){
			laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
			isClickable = true;
		}else{
			// Clicks exactly 700 ms apart are accepted, because only a strictly smaller gap is
			// rejected.
			if(SystemClock.elapsedRealtime() - lastClickTime < 700){
				isClickable = false;
			}else{
				laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
				isClickable = true;
			}
		}
		return isClickable;
	}
	
	/**
	 * 通过三个不同的方法把id作为key分别用于隔开1000ms,700ms,200ms的点击<br>
	 */
	public boolean isClickable200ms(Integer id){
		Long lastClickTime = laskClickTimeMap.get(id);
		boolean isClickable;
		if(lastClickTime == null){
			laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
			isClickable = true;
		}else{
			// elapsedRealtime is monotonic, so changing the wall clock does not open or close the
			// 200 ms window.
			if(SystemClock.elapsedRealtime() - lastClickTime < 200){
				isClickable = false;
			}else{
				laskClickTimeMap.put(id, SystemClock.elapsedRealtime());
				isClickable = true;
			}
		}
		return isClickable;
	}
	
	/**
	 * 使一个小视图能够被更容易的点击到，通过扩展其点击区域级别，父视图的级别
	 * 
	 * @param smallIcon
	 *            要导扩展点击区域的小视图，必须已添加到父视图中
	 * @param leftGp
	 *            点击区域向左扩展的距离
	 * @param rightGap
	 *            点击区域向右扩展的距离
	 * @param topGap
	 *            点击区域向上扩展的距离
	 * @param bottomGap
	 *            点击区域向下扩展的距离
	 */
	public void setEasyierToTap(final View smallIcon, final int leftGp, final int rightGap, final int topGap,
			final int bottomGap) {
		// Views already tagged are skipped, and smallIcon must already have a parent, because
		// getParent is used without a null check.
		if (null != smallIcon && smallIcon.getTag(clickReginExpandedFlag) == null ) {
			final View parent = (View) smallIcon.getParent();

			// Posted so the hit rect is read after layout. Bounds (10,10,40,40) with a gap of 5 on
			// each side become (5,5,45,45).
			parent.post(new Runnable() {
				public void run() {
					Rect bounds = new Rect();
					smallIcon.getHitRect(bounds);
					bounds.top -= topGap;
					bounds.bottom += bottomGap;
					bounds.left -= leftGp;
					bounds.right += rightGap;
					// A parent holds only one TouchDelegate, so this replaces any delegate set for
					// another child.
					parent.setTouchDelegate(new TouchDelegate(bounds, smallIcon));
					
					smallIcon.setTag(clickReginExpandedFlag, true);
				}
			});
		}
	}
	
	/**
	 * Builds the expanded delegate once per view and stores it in the tag. Each call then installs
	 * it on the parent, so the latest caller decides which child the shared parent expands.
	 */
	public void setEasyierToTapWhenBigIconHasMulutipleChildren(final View smallIcon, final int leftGp, final int rightGap, final int topGap,
			final int bottomGap) {
		if (null != smallIcon) {
			final View parent = (View)smallIcon.getParent();
			// This method expects the tag to hold a TouchDelegate, while the other two helpers
			// store true under the same key.
			TouchDelegate touchDelegate = (TouchDelegate) smallIcon.getTag(clickReginExpandedFlag);
			if (touchDelegate != null) {
				parent.setTouchDelegate(touchDelegate);
			} else {
				parent.post(new Runnable() {
					public void run() {
						// Checked again inside the runnable because an earlier posted run may
						// already have created the delegate.
						TouchDelegate touchDelegate = (TouchDelegate) smallIcon.getTag(clickReginExpandedFlag);
						if (null == touchDelegate) {
							Rect bounds = new Rect();
							smallIcon.getHitRect(bounds);
							bounds.top -= topGap;
							bounds.bottom += bottomGap;
							bounds.left -= leftGp;
							bounds.right += rightGap;
							touchDelegate = new TouchDelegate(bounds, smallIcon);
							smallIcon.setTag(clickReginExpandedFlag, touchDelegate);
						}
						parent.setTouchDelegate(touchDelegate);
					}
				});			
			}
		}
	}

	/**
	 * 使一个小视图能够被更容易的点击到，通过扩展其内间距
	 * @param smallIcon
	 *            要导扩展点击区域的小视图，必须已添加到父视图中
	 * @param leftGap
	 *            向左扩展的距离
	 * @param rightGap
	 *            向右扩展的距离
	 * @param topGap
	 *            向上扩展的距离
	 * @param bottomGap
	 *            向下扩展的距离
	 */
	public void setPaddingMakeItEasyierToTap(final View smallIcon, final int leftGap, final int rightGap, final int topGap,
			final int bottomGap) {
		// Grows the view's own padding instead of using a delegate, so siblings under the same
		// parent keep their own touch areas; the tag stops the padding from being added twice.
		if (smallIcon != null && smallIcon.getTag(clickReginExpandedFlag) == null) {
			final View parent = (View) smallIcon.getParent();

			parent.post(new Runnable() {
				public void run() {
					smallIcon.setPadding(smallIcon.getPaddingLeft() + leftGap, smallIcon.getPaddingTop() + topGap,
							smallIcon.getPaddingRight() + rightGap, smallIcon.getPaddingBottom() + bottomGap);
					
					smallIcon.setTag(clickReginExpandedFlag, true);
				}
			});
		}
	}
}
