/*
 * Scrolls its own content vertically, kept between minScrollY (0) and maxScrollY, before a nested
 * scrolling child is allowed to move, on top of SmartRefreshLayout's pull-to-refresh. Raw finger
 * moves go from dispatchTouchEvent into handleMove. Nested pre-scrolls and pre-flings from the
 * child are taken by this view first when the child is at its top (moving toward the top) or this
 * view is below maxScrollY (moving toward the bottom). Flings run on an OverScroller that
 * computeScroll steps frame by frame. The nestedScrolling flag is true between onStartNestedScroll
 * and onStopNestedScroll, and while it is set handleMove does nothing, so one gesture is not
 * applied twice. Every offset passes through scrollTo, which clamps it and forwards changes to the
 * listener.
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

public class FeedRefreshLayout extends SmartRefreshLayout {

    private final String logTag = "FeedRefreshLayout";

    private NestedScrollView.OnScrollChangeListener    scrollChangeListener;
    private OverScroller          scroller;

    private int            minScrollY;
    private int            maxScrollY;
    private boolean        movingUp;
    private boolean        nestedScrolling;
    private float          lastRawX;
    private float          lastRawY;
    private float          totalDeltaY;
    private float          totalDeltaX;
    private int            touchSlop;

    private int[] mScreenLocation = new int[2];

    public FeedRefreshLayout(Context context) {
        this(context, null);
    }

    public FeedRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxScrollY = 585;
        minScrollY = 0;
        nestedScrolling = false;
        // Fling state stepped in computeScroll.
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Distance, in pixels, that accumulated vertical movement must pass before raw moves
        // scroll this view.
        touchSlop = configuration.getScaledTouchSlop();
    }


    private boolean canChildScrollDown(View target) {
        //判断当前的位置是否与最大滑动位置一致即可
        target.getLocationOnScreen(mScreenLocation);
        LogUtils.i(logTag, "canChildViewScrollDown " + target + ", " + mScreenLocation[1]);
        // Depends only on this view's own offset, not on the target; the target's screen position
        // is read just for the log.
        return getScrollY() < maxScrollY;
    }

    private boolean isChildAtTop(View target) {
        // True when the target cannot scroll any further toward its top, so an upward move belongs
        // to this view.
        return !ViewCompat.canScrollVertically(target, -1);
    }

    /**
     * dy is positive when the finger moves up, because the caller negates the raw delta. The step
     * is cut so the offset lands exactly on a bound. For example, scrollY 580, maxScrollY 585 and
     * dy 10 give nextY 590, so dy becomes 5 and the offset ends at 585.
     */
    private void handleMove(int dy) {
        LogUtils.i(logTag, "handleMoveEvent " + dy + ", " + nestedScrolling + ", " + getScrollY());
        //嵌套滚动进行中时忽略触摸移动
        if (nestedScrolling) {
            return;
        }
        if (dy < 0) {
            if (getScrollY() > minScrollY) {
                int nextY = getScrollY() + dy;
                if (nextY < minScrollY) {
                    dy = minScrollY - getScrollY();
                }
                LogUtils.i(logTag, "scrollBy up " + dy);
                scrollBy(0, dy);

            }
        } else {
            if (getScrollY() < maxScrollY) {
                int nextY = getScrollY() + dy;
                if (nextY > maxScrollY) {
                    dy = maxScrollY - getScrollY();
                }
                LogUtils.i(logTag, "scrollBy down " + dy);
                scrollBy(0, dy);
            }
        }

    }


    public void setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener listener) {
        scrollChangeListener = listener;
        // Nested scrolling is enabled here, so attaching a listener also turns it on.
        setNestedScrollingEnabled(true);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame jumps to the scroller's current Y, and invalidate schedules the next
            // frame until the fling ends.
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sums restart on each down, so the slop check applies per gesture.
                totalDeltaX = 0;
                totalDeltaY = 0;
                lastRawY = ev.getRawY();
                lastRawX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastRawY;
                movingUp = (dy < 0);
                totalDeltaX += Math.abs(ev.getRawX() - lastRawX);
                // Absolute values are added, so back-and-forth jitter still counts toward the
                // slop.
                totalDeltaY += Math.abs(ev.getRawY() - lastRawY);
                lastRawY = ev.getRawY();
                lastRawX = ev.getRawX();
                // Once the total passes the slop, every later move in the gesture scrolls this
                // view.
                if (touchSlop < totalDeltaY) {
                    handleMove((int) -dy);
                }
                break;
        }
        // Events always reach the refresh layout as well, whether or not this view scrolled.
        boolean dispatchTouch = super.dispatchTouchEvent(ev);
        LogUtils.i(logTag, "dispatchTouchEvent " + ev.getAction() + ", " + dispatchTouch);
        return dispatchTouch;
    }

    public void fling(int velocityY) {
        // The vertical fling is bounded to [minScrollY, maxScrollY], so it cannot overshoot.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, minScrollY, maxScrollY);
        invalidate();
    }

    public int getMaxYScrollTo() {
        return maxScrollY;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtils.i(logTag, "onNestedFling");
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        LogUtils.i(logTag, "onNestedPreFling " + velocityY);
        if (velocityY < 0) {
            boolean isChildViewAtBottom = isChildAtTop(target);
            // A negative velocity flings toward the top; if the child has nothing left above, this
            // view takes the fling and returns true so the child does not fling too.
            if (isChildViewAtBottom) { //父view处理 fling效果
                LogUtils.i(logTag, "onNestedPreFling scroll to UP");
                fling((int) velocityY);
                invalidate();
                // While refreshing, the refresh layout is also told about the fling.
                if (isRefreshing()) {
                    super.onNestedPreFling(target, velocityX, velocityY);
                }
                return true;
            }
        } else {
            // Toward the bottom, this view keeps taking flings until it reaches maxScrollY.
            if (canChildScrollDown(target)) {
                LogUtils.i(logTag, "onNestedPreFling scroll to DOWN");
                fling((int) velocityY);
                invalidate();
                if (isRefreshing()) {
                    super.onNestedPreFling(target, velocityX, velocityY);
                }
                return true;
            }
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.i(logTag, "onNestedPreScroll " + dy);
        // While refreshing, the refresh layout sees the scroll first.
        if(isRefreshing()){
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
        boolean scrollUp;
        // "scrollUp" here means that this view consumes the step. For example, scrollY 3, dy -10
        // and the child at its top give dy -3: this view moves to 0 and reports -3 consumed,
        // leaving -7 for the child.
        if (dy < 0) {
            if (isChildAtTop(target)) {
                if ((getScrollY() + dy) < minScrollY) {
                    dy = minScrollY - getScrollY();
                }
                scrollUp = true;
            } else {
                scrollUp = false;
            }
        } else {
            if (canChildScrollDown(target)) {
                if ((getScrollY() + dy) > maxScrollY) {
                    dy = maxScrollY - getScrollY();
                }
                scrollUp = true;
            } else {
                scrollUp = false;
            }
        }
        LogUtils.i(logTag, "onNestedPreScroll getScrollY " + getScrollY() + ", dy " + dy);
        if (scrollUp) {
            scrollBy(0, dy);
            // Reporting the consumed amount stops the child from scrolling the same pixels again.
            consumed[1] = dy;
        } else if (!isRefreshing()) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogUtils.i(logTag, "onNestedScroll");
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        LogUtils.i(logTag, "onNestedScrollAccepted");
        super.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        LogUtils.i(logTag, "onScrollChanged " + y + ", " + oldY);
        if (scrollChangeListener != null) {
            // There is no NestedScrollView to pass, so the listener gets null as its source view.
            scrollChangeListener.onScrollChange(null, x, y, oldX, oldY);
        }
    }

    //是否处理child的某一个方向上的滚动，这里的代码的效果是垂直方法上的滚动才会联动滚动
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Only vertical nested scrolls are accepted, and accepting one stops raw touch handling in
        // handleMove.
        boolean res = (axes & View.SCROLL_AXIS_VERTICAL) != 0;
        LogUtils.i(logTag, "onStartNestedScroll, res = " + res);
        if (res) {
            nestedScrolling = true;
        }
        return res;
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogUtils.i(logTag, "onStopNestedScroll");
        // Clearing the flag lets raw touch moves scroll this view again.
        nestedScrolling = false;
        super.onStopNestedScroll(target);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path, including scrollBy and flings, is clamped here to [minScrollY,
        // maxScrollY].
        if (y < minScrollY) {
            y = minScrollY;
        }
        if (y > maxScrollY) {
            y = maxScrollY;
        }
        // Skipping an unchanged offset avoids extra onScrollChanged callbacks.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    public void setMaxScrollTo(int maxScrollTo) {
        LogUtils.i(logTag, "setMaxScrollTo " + maxScrollTo);
        // The current offset is not clamped here; the next scrollTo applies the new bound.
        maxScrollY = maxScrollTo;
    }
}
