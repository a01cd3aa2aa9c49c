/*
 * A FrameLayout that feeds every touch event to a gesture detector to report horizontal flings.
 * When the application allows pager scrolling, it either claims touches itself or hands them on to
 * a weakly held card view. The handleEvent flag set through setIsHandleEvent chooses between the
 * two: when true, onTouchEvent claims the events, and when false, dispatchTouchEvent forwards each
 * event to the view given to setView. When pager scrolling is not allowed, both touch methods fall
 * back to plain FrameLayout behavior.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.lang.ref.WeakReference;

public class MainSubgradeLayout extends FrameLayout {

    private boolean handleEvent = false;
    private boolean allowDisableEventFromOther = true;
    /**
     * A weak reference, so this layout does not keep the card view alive; forwarding stops once
     * the view is collected.
     */
    private WeakReference<View> viewRef;
    private FlingListener flingListener;
    private GestureDetector gestureDetector;

    public MainSubgradeLayout(@NonNull Context context) {
        this(context, null);
    }

    public MainSubgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MainSubgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The listener field is initialized before this constructor body runs, so the detector
        // gets a non-null listener.
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtils.i("cam", e1.getRawX() + ", " + e2.getRawX());
            // Direction comes from the raw screen coordinates of the first down event and the last
            // event, not from the velocities.
            float offsetX = e2.getRawX() - e1.getRawX();
            float distanceY = e2.getRawY() - e1.getRawY();

            //如果X方向的滑动距离大于Y方向滑动距离的两倍，则为横向滑动
            if (Math.abs(offsetX) > Math.abs(distanceY * 2)) {
                if (flingListener != null) {
                    flingListener.onFling(offsetX > 0);
                }
            }
            // Returns false every time, so fling detection never consumes the event.
            return false;

        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the branches below, so fling callbacks fire even
        // when the event is forwarded.
        gestureDetector.onTouchEvent(ev);
        LogUtils.i("cam", "dispatchTouchEvent " + ev.getAction());
        if (RBApplication.getInstance().canViewpagerScroll()) {
            // Normal dispatch runs before any forwarding, so this layout's children see the event
            // too.
            boolean handledEvent = super.dispatchTouchEvent(ev);

            if (!handleEvent) {
                //主动传递触摸事件给相关的卡片view
                if (viewRef != null && viewRef.get() != null) {
                    // The card view's return value becomes what this layout reports to its parent;
                    // with no card, or a collected one, false is returned.
                    return viewRef.get().dispatchTouchEvent(ev);
                } else {
                    return false;
                }
            }
            return handledEvent;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public boolean isAllowDisableEventFromOther() {
        return allowDisableEventFromOther;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
        LogUtils.i("cam", "onInterceptTouchEvent " + ev.getAction());
        return onInterceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (RBApplication.getInstance().canViewpagerScroll()) {
            boolean handledEvent = super.onTouchEvent(event);

            // With handleEvent set, this layout claims the event even when FrameLayout would not,
            // so later events of the gesture keep arriving here.
            if (handleEvent) {
                return true;
            }
            return handledEvent;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setAllowDisableEventFromOther(boolean allowDisableEventFromOther) {
        this.allowDisableEventFromOther = allowDisableEventFromOther;
    }

    public void setFlingCallback(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setIsHandleEvent(boolean isHandleEvent) {
        this.handleEvent = isHandleEvent;
    }

    public void setView(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public interface FlingListener{
        /**
         * fromLeft is true when the fling moved toward larger x on screen.
         */
        void onFling(boolean fromLeft);
    }
}
