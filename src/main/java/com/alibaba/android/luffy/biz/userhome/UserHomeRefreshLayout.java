/*
 * Makes a SmartRefreshLayout share vertical scrolling with an external NestedScrollClient before
 * doing its own pull handling. Nested pre-scrolls and pre-flings from the child go to the client
 * when scrolling toward the top and the child cannot scroll further toward its top, or when the
 * client says the child can scroll down. Otherwise, and also during a refresh, the parent class
 * handles them. Raw touches are watched too: while no nested scroll runs, a vertical drag past
 * touch slop that the client consumes is taken over, and the children get a cancel. On release, a
 * velocity averaged over the whole gesture is sent to the client as a fling.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class UserHomeRefreshLayout extends SmartRefreshLayout {


    public static final String logTag = "UserHomeRefreshLayout";
    private final int touchSlop;

    public UserHomeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private boolean isNestedScrolling;

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts any vertical nested scroll without calling super. The flag makes handleMoveEvent
        // leave raw moves alone, so the client is not fed the same motion twice.
        boolean res = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        if (res) {
            isNestedScrolling = true;
        }
        return res;
    }

    @Override
    public void onStopNestedScroll(View child) {
        isNestedScrolling = false;
        super.onStopNestedScroll(child);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.i(logTag, "onNestedPreScroll " + dy);
        // While refreshing, the parent sees the pre-scroll first; if the client then consumes,
        // consumed[1] is overwritten with the client's value.
        if (isRefreshing()) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
        boolean needScroll = false;
        if (dy < 0) {
            if (canScrollUp(target)) {
                needScroll = true;
            }
        } else {
            if (canScrollDown(target)) {
                needScroll = true;
            }
        }
        LogUtils.i(logTag, "onNestedPreScroll " + dy + ",needScroll = " + needScroll);
        if (needScroll) {
            if (scrollClient != null) {
                // The client returns how much of dy it used, which tells the child how much is
                // left for itself.
                consumed[1] = scrollClient.onNestedScroll(dx, dy);
            }
        } else if (!isRefreshing()) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        LogUtils.i(logTag, "onNestedPreFling " + velocityY);
        // A negative velocity flings toward the top. Returning true reports the fling as consumed,
        // so the child does not fling as well.
        if (velocityY < 0) {
            if (canScrollUp(target) && scrollClient != null) {
                LogUtils.i(logTag, "onNestedPreFling scroll to UP");
                scrollClient.onNestedFling(velocityY);
                if (isRefreshing()) {
                    super.onNestedPreFling(target, velocityX, velocityY);
                }
                return true;
            }
        } else {
            if (canScrollDown(target)) {
                LogUtils.i(logTag, "onNestedPreFling scroll to DOWN");
                scrollClient.onNestedFling(velocityY);
                if (isRefreshing()) {
                    super.onNestedPreFling(target, velocityX, velocityY);
                }
                return true;
            }
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    private boolean canScrollUp(View target) {
        // True when the target cannot scroll further toward its top edge.
        return !ViewCompat.canScrollVertically(target, -1);
    }

    private boolean canScrollDown(View target) {
        if (scrollClient != null) {
            return scrollClient.canChildViewScrollDown(target);
        } else {
            return false;
        }
    }

    private long downTime;
    private float downRawY, downRawX;
    private boolean isDragging;

    private float lastRawY, lastRawX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downRawX = e.getRawX();
                downRawY = e.getRawY();
                lastRawX = e.getRawX();
                lastRawY = e.getRawY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging && scrollClient != null) {
                    //send to scrollClient about velocity y
                    float velocityY = (downRawY - e.getRawY()) / ((System.currentTimeMillis() - downTime) / 1000f);
                    scrollClient.onNestedFling(velocityY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dragY is the step since the last move, negated below so that an upward finger
                // gives a positive dy. dY and dX are totals since down. With a slop of 8, dY 20
                // and dX 5 pass the test.
                float dragY = e.getRawY() - lastRawY;
                lastRawY = e.getRawY();
                lastRawX = e.getRawX();
                float dY = lastRawY - downRawY;
                float dX = lastRawX - downRawX;
                final boolean isGoodDrag = touchSlop < Math.abs(dY) && Math.abs(dX) < Math.abs(dY);
                if (isGoodDrag && Math.abs(handleMoveEvent((int) -dragY)) > 0) {
                    // Only the first taken-over move sends children a copied cancel event, so they
                    // drop their own gesture. Later moves are consumed here.
                    if (!isDragging) {
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    isDragging = true;
                    return true;
                }
                break;
        }

        boolean res = super.dispatchTouchEvent(e);
        LogUtils.i(logTag, "dispatchTouchEvent " + e.getAction() + ", " + res);
        return res;
    }


    /**
     * Returns the amount the client consumed, or 0 while a nested scroll is active or no client is
     * set.
     */
    private int handleMoveEvent(int dy) {
        int res = 0;
        LogUtils.i(logTag, "handleMoveEvent " + dy + ", " + isNestedScrolling + ", " + getScrollY());
        if (!isNestedScrolling && scrollClient != null) {
            res = scrollClient.onNestedScroll(0, dy);
        }
        return res;
    }

    private NestedScrollClient scrollClient;

    public void setNestedScrollClient(NestedScrollClient client) {
        this.scrollClient = client;
        // Nested scrolling is switched on only once a client exists to receive it.
        setNestedScrollingEnabled(true);
    }

    public interface NestedScrollClient {

        int onNestedScroll(int dx, int dy);

        void onNestedFling(float velocityY);

        boolean canChildViewScrollDown(View target);

    }
}
