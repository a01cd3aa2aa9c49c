/*
 * Extends NestedScrollView so that a quick vertical fling snaps the content to one of two resting
 * points, and so that it takes over only vertical drags from its children. dispatchTouchEvent
 * feeds every event to a GestureDetector before normal dispatch, so onFling can set flung and
 * flingUp before onTouchEvent sees the same ACTION_UP. onTouchEvent then posts message 101 or 102
 * to ScrollHandler, which smooth-scrolls to moveUpMaxDistance or back to 0, while
 * onInterceptTouchEvent keeps running totals of horizontal and vertical travel and setNeedScroll
 * can switch drag interception off.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.lang.ref.WeakReference;

public class FeedNestedScrollView extends NestedScrollView {
    private GestureDetector gestureDetector;
    private boolean scrollEnabled = true;
    private boolean flingUp = false;
    private ScrollHandler scrollHandler = new ScrollHandler(this);
    private int moveUpMaxDistance = 0;
    private boolean flung = false;

    // 用于判断在可下滑条件下的滑动，是否为横向移动，是的话不拦截
    private float lastTouchX;
    private float lastTouchY;
    private float totalDeltaX;
    private float totalDeltaY;
    private float downRawX;
    private float downRawY;
    private float flingStartX;
    private float flingStartY;
    private int touchSlop;

    /**
     * Only records the fling and returns false, so the fling is never consumed and
     * NestedScrollView still handles the events. Direction comes from the raw screen coordinates
     * of the down and up events, so it does not depend on this view's scroll offset; a negative
     * deltaY means the finger moved up.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 当速度小于250px/s时, 不处理, 因为这种情况下会被认为是滚动(scroll), 而不是滑动(fling)
            LogUtils.info(TAG, "onFling " + velocityY);
            if (Math.abs(velocityY) < 250)
                return false;

            float deltaX = e2.getRawX() - e1.getRawX();
            float deltaY = e2.getRawY() - e1.getRawY();

            if (Math.abs(deltaX) > Math.abs(deltaY)) return false; // 横向滑动不拦截

            flung = true;
            flingUp = deltaY < 0;
            return false;
        }
    };

    private final String TAG = "FeedNestedScrollView";

    public FeedNestedScrollView(Context context) {
        this(context, null);
    }

    public FeedNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.info(TAG, "ACTION_DOWN " + getScrollY());
            flung = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.info(TAG, "onInterceptTouchEvent " + ev.getAction() + scrollEnabled);
        switch (ev.getAction()) {
            case (MotionEvent.ACTION_DOWN): {
                totalDeltaX = 0; totalDeltaY = 0;
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
                break;
            }
            case (MotionEvent.ACTION_MOVE): {
                // lastTouchX is -1 after ACTION_UP or ACTION_CANCEL; if a MOVE arrives before a
                // DOWN has been seen here, the current point becomes the baseline so the first
                // delta is zero.
                if (lastTouchX < 0) {
                    lastTouchX = ev.getRawX();
                    lastTouchY = ev.getRawY();
                }
                final float x = ev.getRawX(), y = ev.getRawY();
                totalDeltaX += Math.abs(x - lastTouchX);
                totalDeltaY += Math.abs(y - lastTouchY);

                lastTouchX = x; lastTouchY = y;

                // Returns without calling super, so during a move the decision rests only on these
                // totals: with touchSlop 8, moves of (3, 4) then (1, 6) sum to 4 horizontal and 10
                // vertical, so the drag is intercepted while scrollEnabled is true.
                return totalDeltaX < totalDeltaY && totalDeltaY >= touchSlop && scrollEnabled;
            }
            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL): {
                totalDeltaX = 0; totalDeltaY = 0;
                lastTouchX = -1; lastTouchY = -1;
                break;
            }
        }
        boolean ret = super.onInterceptTouchEvent(ev);
        LogUtils.info(TAG, "onInterceptTouchEvent " + ret + ", " + ev.getAction());

        return ret;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Nested scrolls from children are accepted only while this view's scroll offset is under
        // 585 pixels, the same value NestedScrollLinearLayout uses as its maxScrollY.
        return super.onStartNestedScroll(child, target, axes)
                && getScrollY() < 585;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.info(TAG, "onTouchEvent " + scrollEnabled + ", " + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (flung) {
                    // Ends the nested scroll before snapping; the snap is sent as a message so it
                    // runs after this ACTION_UP, including super's handling of it, has finished.
                    stopNestedScroll();
                    if (flingUp) {
                        scrollHandler.sendEmptyMessage(101);
                    } else {
                        scrollHandler.sendEmptyMessage(102);
                    }
                }
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    public void resetOriginStatus() {
        scrollEnabled = true;
        LogUtils.info("Feed", "resetOriginStatus " + getScrollY());
        scrollBy(0, 0);
        // Re-enables drag interception and animates back to the top, the same target as message
        // 102.
        smoothScrollTo(0, 0);
    }

    public void setMoveUpMaxDistance(int distance) {
        moveUpMaxDistance = distance;
    }

    public void setNeedScroll(boolean scrolling) {
        LogUtils.info(TAG, "setNeedScroll " + scrolling);
        scrollEnabled = scrolling;
    }

    public boolean isTopStatus() {
        int scrollY = getScrollY();
        return scrollY == 0;
    }

    public boolean needScroll() {
        return scrollEnabled;
    }

    private class ScrollHandler extends Handler {
        private WeakReference<FeedNestedScrollView> ownerRef;

        public ScrollHandler(FeedNestedScrollView owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ownerRef == null || ownerRef.get() == null)
                return;

            FeedNestedScrollView scrollView = ownerRef.get();
            LogUtils.info(TAG, "handleMessage " + getScrollY());
            // Message 101 scrolls to moveUpMaxDistance, which stays 0 until setMoveUpMaxDistance
            // is called; 102 scrolls back to 0.
            switch (msg.what) {
                case (101): {
                    LogUtils.info(TAG, "onTouchEvent move up " + moveUpMaxDistance);
                    scrollView.smoothScrollTo(0, moveUpMaxDistance);
                    break;
                }
                case (102): {
                    LogUtils.info(TAG, "onTouchEvent move down");
                    scrollView.smoothScrollTo(0, 0);
                    break;
                }
            }
        }
    }

}
