/*
 * Lets a SmartRefreshLayout scroll its own content vertically, clamped to the range minScrollY to
 * maxScrollY, before its nested child scrolls. Nested pre-scroll and pre-fling calls from the
 * child decide whether each step moves this layout or goes on to the SmartRefreshLayout handling.
 * Raw touch moves are handled the same way through scrollByMove, but only while no nested scroll
 * is active. The nestedScrolling flag is set in onStartNestedScroll and cleared in
 * onStopNestedScroll, and it keeps these two paths apart. Flings run on an OverScroller that
 * computeScroll steps each frame, and every scroll change is passed on to an optional listener.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FeedRefreshLayout2 extends SmartRefreshLayout {
    private final String logTag = "FeedRefreshLayout";

    /**
     * Drives flings started by fling(); computeScroll reads its position each frame, and
     * ACTION_DOWN stops it.
     */
    private OverScroller scroller;

    /**
     * Upper bound for getScrollY(), enforced by scrollTo, the nested handlers, scrollByMove and
     * the fling bounds; setMaxScrollTo can change it.
     */
    private int maxScrollY;

    private int minScrollY;

    /**
     * Scratch buffer for getLocationOnScreen, reused so no array is allocated per call; its value
     * is only logged.
     */
    private int[] screenLocation = new int[2];

    /**
     * True between an accepted vertical onStartNestedScroll and onStopNestedScroll; while true,
     * scrollByMove does nothing, so touch moves don't scroll the layout twice.
     */
    private boolean nestedScrolling;

    private int touchSlop;

    private float lastTouchY;

    private float lastTouchX;

    /**
     * Sum of absolute vertical finger travel since ACTION_DOWN; raw move scrolling starts only
     * once it exceeds touchSlop.
     */
    private float totalDeltaY;

    private float totalDeltaX;

    private boolean isMovingUp;

    private NestedScrollView.OnScrollChangeListener scrollChangeListener;

    public FeedRefreshLayout2(Context context) {
        this(context, null);
    }

    public FeedRefreshLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedRefreshLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        // Default upper scroll bound, used until setMaxScrollTo replaces it.
        maxScrollY = 585;
        minScrollY = 0;
        nestedScrolling = false;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Returns true when the target cannot scroll any further toward its top, so the result is the
     * inverse of what the name suggests.
     */
    private boolean canChildViewScrollUp(View target) {
        return !ViewCompat.canScrollVertically(target, -1);
    }

    private boolean canChildViewScrollDown(View target) {
        target.getLocationOnScreen(screenLocation);
        LogUtils.i(logTag, "canChildViewScrollDown " + target + ", " + screenLocation[1]);
        // Depends only on this layout's offset: true while the layout can still move up to
        // maxScrollY, whatever the target's own state.
        return getScrollY() < maxScrollY;
    }

    @Override
    public void computeScroll() {
        // Steps the running fling; invalidate schedules the next frame, so the loop ends when
        // computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            // 移动视图
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path ends here, so the offset can never leave the range minScrollY to
        // maxScrollY.
        if (y < minScrollY) {
            y = minScrollY;
        }

        if (y > maxScrollY) {
            y = maxScrollY;
        }

        // Skipping equal positions avoids redundant onScrollChanged calls to the listener.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Super is not consulted, so any vertical nested scroll is accepted.
        boolean res = (axes & View.SCROLL_AXIS_VERTICAL) != 0;
        LogUtils.i(logTag, "onStartNestedScroll, res = " + res);
        if (res) {
            nestedScrolling = true;
        }
        return res;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        LogUtils.i(logTag, "onNestedScrollAccepted");
        super.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * 在子View接收嵌套滚动的前
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.i(logTag, "onNestedPreScroll " + dy);
        // 如果有刷新，将嵌套滚动的优先权移到刷新处理上
        if (isRefreshing()) {
            // While refreshing, the refresh handling sees dy first; the code below can still
            // consume it afterwards.
            super.onNestedPreScroll(target, dx, dy, consumed);
        }

        // 如果已经滚动到底部，需要将 dy 传递给 target 处理
        boolean hasScrolled = false;

        // dy < 0 向下滚动
        if (dy < 0) {
            // Finger moving down: once the child is at its top, this layout scrolls back toward
            // minScrollY. Example: scrollY 40 and dy -100 gives dy = -40.
            if (!canChildViewScrollUp(target)) {
                // 下滚到头了，允许接收事件
            } else {
                hasScrolled = true;

                if (getScrollY() + dy < minScrollY) {
                    dy = minScrollY - getScrollY();
                }
            }
            // dy > 0 向上滚动
        } else {
            // Finger moving up: this layout takes dy until it reaches maxScrollY. Example: scrollY
            // 500, dy 100, max 585 gives dy = 85, and scrollY ends at 585.
            if (!canChildViewScrollDown(target)) {

            } else {
                hasScrolled = true;

                if (getScrollY() + dy > maxScrollY) {
                    dy = maxScrollY - getScrollY();
                }
            }
        }

        LogUtils.i(logTag, "onNestedPreScroll getScrollY " + getScrollY() + ", dy " + dy);
        // 自己处理消耗
        if (hasScrolled) {
            // Reporting the clamped dy as consumed leaves only the rest for the child.
            scrollBy(0, dy);
            consumed[1] = dy;
        } else if (!isRefreshing()) {
            // When the layout takes nothing, the refresh handling gets the step, unless it already
            // got it above while refreshing.
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogUtils.i(logTag, "onNestedScroll");
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * @param velocityX x轴方向速度px/s
     * @param velocityY y轴方向速度px/s
     * @return true 表示自己进行消费
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // 这里判断View是否能继续滚动

        LogUtils.i(logTag, "onNestedPreFling " + velocityY);

        // velocityY < 0 向下滑
        if (velocityY < 0) {
            // Same rule as onNestedPreScroll: a downward fling moves this layout only when the
            // child is at its top; an upward fling moves it only below maxScrollY.
            if (canChildViewScrollUp(target)) {
                LogUtils.i(logTag, "onNestedPreFling scroll to UP");
                fling((int) velocityY);
                invalidate();
                if (isRefreshing()) {
                    super.onNestedPreFling(target, velocityX, velocityY);
                }
                // Returning true keeps the child from flinging as well.
                return true;
            }
        } else {
            if (canChildViewScrollDown(target)) {
                LogUtils.i(logTag, "onNestedPreFling scroll to DOWN");
                fling((int) velocityY);
                invalidate();
                if (isRefreshing()) {
                    super.onNestedPreFling(target, velocityX, velocityY);
                }
                return true;
            }
        }

        // Otherwise the fling goes on to the SmartRefreshLayout handling.
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtils.i(logTag, "onNestedFling");
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    public void setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener listener) {
        scrollChangeListener = listener;
        // Turns on nested scrolling as well, so setting a listener also changes how this view
        // takes part in nested scrolls.
        setNestedScrollingEnabled(true);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        LogUtils.i(logTag, "onScrollChanged " + scrollY + ", " + oldScrollY);
        // 将自身滚动变化转发给外部监听
        if (scrollChangeListener != null) {
            // The view argument is null because the listener interface expects a NestedScrollView,
            // and this layout is not one.
            scrollChangeListener.onScrollChange(null, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        LogUtils.i(logTag, "onStopNestedScroll");
        // Cleared before super so scrollByMove works again as soon as the nested gesture ends.
        nestedScrolling = false;

        super.onStopNestedScroll(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling that is still running.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                totalDeltaX = 0;
                totalDeltaY = 0;
                lastTouchY = ev.getRawY();
                lastTouchX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous move; a positive dy means the finger moved down.
                float dy = ev.getRawY() - lastTouchY;
                isMovingUp = dy < 0;
                totalDeltaX += Math.abs(ev.getRawX() - lastTouchX);
                totalDeltaY += Math.abs(ev.getRawY() - lastTouchY);
                lastTouchY = ev.getRawY();
                lastTouchX = ev.getRawX();

                // Scrolling starts only after the whole gesture has moved further than the touch
                // slop; after that, every move scrolls, including small ones.
                if (touchSlop < totalDeltaY) {
                    // 正值向上滑动
                    scrollByMove((int) -dy);
                }
                break;
        }

        boolean res = super.dispatchTouchEvent(ev);
        LogUtils.i(logTag, "dispatchTouchEvent " + ev.getAction() + ", " + res);
        return res;
    }

    private void scrollByMove(int dy) {
        LogUtils.i(logTag, "handleMoveEvent " + dy + ", " + nestedScrolling + ", " + getScrollY());

        // 如果处于嵌套滚动，由被嵌套滚动的子View处理，这里不再处理
        if (nestedScrolling) {
            // While a nested scroll runs, the onNestedPreScroll path owns the scroll offset.
            return;
        }

        // dy < 0 向下拉动
        if (dy < 0) {
            // 未回到最小滚动位置时才处理
            if (getScrollY() > minScrollY) {
                // Clamping here keeps scrollBy from overshooting minScrollY; scrollTo would also
                // clamp, but dy is trimmed first.
                if (getScrollY() + dy < minScrollY) {
                    dy = minScrollY - getScrollY();
                }
                LogUtils.i(logTag, "scrollBy up " + dy);
                scrollBy(0, dy);
            }
        } else {
            if (getScrollY() < maxScrollY) {
                // Example: scrollY 580, dy 20, max 585 gives dy = 5.
                if (getScrollY() + dy > maxScrollY) {
                    dy = maxScrollY - getScrollY();
                }
                LogUtils.i(logTag, "scrollBy down " + dy);
                scrollBy(0, dy);
            }
        }
    }

    public void fling(int velocityY) {
        // X is pinned to 0 and Y is bounded by minScrollY and maxScrollY, so the fling cannot
        // overscroll.
        scroller.fling(
                0,
                getScrollY(),
                0,
                velocityY,
                0,
                0,
                minScrollY,
                maxScrollY
        );

        invalidate();
    }

    /**
     * 设置滚动最大移动值
     */
    public void setMaxScrollTo(int offset) {
        LogUtils.i(logTag, "setMaxScrollTo " + offset);
        // No clamp is applied to the current offset; the new bound takes effect on the next
        // scroll.
        maxScrollY = offset;
    }

    public int getMaxYScrollTo() {
        return maxScrollY;
    }
}
