/*
 * Touch listener for chat message content that gives each event to a gesture detector first, then
 * lets a TextView handle the event itself, and consumes the finger-up that ends a long press. The
 * nested detector subclass attaches the touched view to the shared listener object for the length
 * of one event, so onDoubleTap(View, MotionEvent) receives it. The listener base class returns
 * false from every callback, so the detector consumes nothing unless a callback is overridden to
 * return true.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天对话框中Item及图片双击缩放被触摸时交给GestureDetector处理
 */
public class MessageContentOnTouchListener implements View.OnTouchListener{
	/**
	 * 缩放用的回调
	 */
	private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
	/**
	 * 手势探测器的子类
	 */
	private GestureDetectorSub mGestureDetector = null;
	
	/**
	 * When true, the next ACTION_UP is consumed; every ACTION_DOWN clears it, so it only affects
	 * the gesture in progress.
	 */
	private boolean isLongClick = false;
	
	public MessageContentOnTouchListener(Context context, OnGestureAndDoubleTapListenerImpl l){
		mOnGestureAndDoubleTapListenerImpl = l;
		mGestureDetector = new GestureDetectorSub(context, mOnGestureAndDoubleTapListenerImpl);
	}


	/**
	 * Leaves the detector null, so only the long-press and TextView handling in onTouch apply.
	 */
	public MessageContentOnTouchListener() {
	}


	public void setIsLongClick(boolean isLongClick){
		this.isLongClick = isLongClick;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Consuming the lift after a long press keeps the view from also receiving it as the end
		// of a tap.
		if(event.getAction() == MotionEvent.ACTION_UP && isLongClick){
			isLongClick = false;
			return true;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			isLongClick = false;
		}
				
		if(mGestureDetector != null && mGestureDetector.onTouchEvent(v, event)){//手势处理优先于其他事件
			return true;
		}
		
		// Lets the TextView process the event itself; if that throws ActivityNotFoundException or
		// SecurityException the event still counts as consumed, while a NullPointerException falls
		// through to return false.
		if(v instanceof TextView){
			try{
				return v.onTouchEvent(event);
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
				return true;
			}catch (SecurityException e){
				e.printStackTrace();
				return true;
			}catch (NullPointerException  e){
				e.printStackTrace();
			}
		}
		
		return false;
	}
	public static class GestureDetectorSub extends GestureDetector{

		private OnGestureAndDoubleTapListenerImpl listener;

		public GestureDetectorSub(Context context,
				OnGestureAndDoubleTapListenerImpl listener) {
			super(context, listener);
			this.listener = listener;
		}

		/**
		 * Sets the view before delegating and clears it in finally, so only callbacks fired during
		 * this call see it and no view stays referenced afterwards; any exception gives false.
		 */
		public boolean onTouchEvent(View lvView, MotionEvent ev) {
			boolean result = false;
			try {
				if(listener != null){
					listener.setLvView(lvView);
				}
				result = onTouchEvent(ev);
			} catch (Exception e) {
			} finally {
				if(listener != null){
					listener.setLvView(null);
				}
			}

			return result;
		}
	}
	
	public static class OnGestureAndDoubleTapListenerImpl implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener{

		private View lvView;
		
		public OnGestureAndDoubleTapListenerImpl(){
		}

		public View getLvView() {
			return lvView;
		}
		
		public void setLvView(View lvView) {
			this.lvView = lvView;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			// Forwards to the view-taking overload, using the view GestureDetectorSub set for the
			// current event.
			return this.onDoubleTap(this.lvView, ev);
		}
		/**
		 * true为拦截并取消以后的事件
		 */
		public boolean onDoubleTap(View lvView, MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent ev) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent ev) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			
		}

		@Override
		public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX,
				float velocityY) {
			return false;
		}
	}
	

}
