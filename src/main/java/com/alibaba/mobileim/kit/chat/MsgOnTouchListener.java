/*
 * Touch listener that lets a gesture detector observe every event on a chat item or image but
 * always returns false, so the view's own touch, click and long-click handling still runs after
 * any gesture callbacks fire. Its nested detector and listener classes work like those in
 * MessageContentOnTouchListener: the touched view is attached to the listener only while the
 * detector runs and is passed to the onDoubleTap(View, MotionEvent) hook.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * 聊天对话框中Item及图片双击缩放被触摸时交给GestureDetector处理
 */
public class MsgOnTouchListener implements View.OnTouchListener{
	/**
	 * 缩放用的回调
	 */
	private OnGestureAndDoubleTapListenerImpl mOnGestureAndDoubleTapListenerImpl = null;
	/**
	 * 手势探测器的子类
	 */
	private GestureDetectorSub mGestureDetector = null;
	private static final String TAG = "MsgOnTouchListener";
	
	public MsgOnTouchListener(Context context, OnGestureAndDoubleTapListenerImpl l){
		mOnGestureAndDoubleTapListenerImpl = l;
		mGestureDetector = new GestureDetectorSub(context, mOnGestureAndDoubleTapListenerImpl);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Exceptions from gesture handling are swallowed; they are logged only when
		// IMChannel.DEBUG is set, under the tag MsgOnTouchListener@Enlarge.
		try {

			if(mGestureDetector != null){//手势处理优先于其他事件
				mGestureDetector.onTouchEvent(v, event);
			}
		} catch (Exception e) {
			if (e != null) {
				if (IMChannel.DEBUG) {
					WxLog.d(TAG + "@Enlarge", e.toString());
				}

			}
		}
		// The detector's result is ignored, so a double tap that a callback handles does not stop
		// the view from also receiving the event.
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
		 * The view is set only while the detector runs and cleared in finally; callbacks the
		 * detector dispatches after this call returns see null.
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
			// The view-taking overload returns false by default; an override returning true marks
			// the double tap as handled.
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
