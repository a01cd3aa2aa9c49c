/*
 * A ViewPager whose touch handling switches off when the application does not allow pager
 * scrolling, and whose claim on events can be dropped with setIsHandleEvent. Each dispatch tells a
 * callback whether the pager's own onTouchEvent consumed the event.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class MainViewpager extends ViewPager {

    private boolean handleEvent = true;
    private boolean handledEvent = false;
    private HandledEventCallback handledEventCallback;

    public MainViewpager(Context context) {
        this(context, null);
    }

    public MainViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (RBApplication.getInstance().canViewpagerScroll()) {
            // The field is cleared before dispatch and set only by onTouchEvent; the local of the
            // same name holds the overall dispatch result.
            handledEvent = false;
            boolean handledEvent = super.dispatchTouchEvent(ev);
            LogUtils.i("double", "MainViewpager dispatchTouchEvent " + handledEvent + " ev.getAction() " + ev.getAction());

            if (handledEventCallback != null) {
                // The callback receives the field, not the local, so it learns whether the pager
                // itself consumed the event, and gets false when only a child did.
                handledEventCallback.viewpagerHandledEvent(this.handledEvent);
            }

            if (!handleEvent) {
                // With handleEvent false, the pager reports the event as not handled even after a
                // full dispatch.
                return false;
            }
            return handledEvent;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (RBApplication.getInstance().canViewpagerScroll()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e){
                return false;
            }
        } else {
            // With scrolling not allowed, the pager never intercepts, so children receive every
            // touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (RBApplication.getInstance().canViewpagerScroll()) {
            try {
                handledEvent = super.onTouchEvent(ev);
                LogUtils.i("double", "MainViewpager onTouchEvent " + handledEvent + " ev.getAction() " + ev.getAction());

                if (handleEvent) {
                    return handledEvent;
                }
                return false;
            } catch (IllegalArgumentException e){
                return false;
            }
        } else {
            return false;
        }
    }

    public void setHandledEventCallback(HandledEventCallback handledEventCallback) {
        this.handledEventCallback = handledEventCallback;
    }

    public void setIsHandleEvent(boolean isHandleEvent) {
        this.handleEvent = isHandleEvent;
    }

    public interface HandledEventCallback{
        void viewpagerHandledEvent(boolean handledEvent);
    }

}
