/*
 * Nested scroll parent that scrolls itself, within 0 to maxScrollY pixels, before its scrolling
 * child gets each vertical gesture step. Steps toward the top are taken while the child cannot
 * scroll further up, and steps toward the bottom are taken while the child's top edge sits at
 * screen y 302 or lower. Flings follow the same split and are replayed through fling() on the next
 * frame. Only nested scrolls that include the vertical axis are accepted, and the remaining
 * overrides log and defer to NestedScrollView.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class FeedNestedScrollView2 extends NestedScrollView {


    private final String logTag = "FeedNestedScrollView3";

    public FeedNestedScrollView2(Context context) {
        super(context);
    }

    public FeedNestedScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedNestedScrollView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Writes into the shared locationOnScreen array instead of allocating a new one; true when the
     * view's top edge is at screen y 302 or further down.
     */
    private boolean isBelowScreenOffset(View v) {
        v.getLocationOnScreen(locationOnScreen);
        return locationOnScreen[1] >= 302;
    }

    /**
     * True when the child cannot scroll any further in the negative, toward-top direction.
     */
    private boolean isAtTop(View child) {
        return !ViewCompat.canScrollVertically(child, -1);
    }

    private int[] locationOnScreen = new int[2];

    /**
     * Upper bound for this view's own scrollY in onNestedPreScroll; fling handling checks it only
     * as a condition for taking over.
     */
    private int maxScrollY = 585;

    private int minScrollY = 0;

    @Override
    public boolean onNestedPreFling(View target, float velocityX, final float velocityY) {
        LogUtils.i(logTag, "onNestedPreFling " + velocityY);
        // An upward fling at the child's top, or a downward fling while the child is still low and
        // this view is below maxScrollY, is taken over. smoothScrollBy(0, 0) stops any running
        // scroll, and the fling is posted to the next frame. Returning true keeps the child from
        // flinging.
        if (velocityY < 0) {
            if (isAtTop(target)) {
                LogUtils.i(logTag, "onNestedPreFling scroll to UP");
                smoothScrollBy(0, 0);
                post(new Runnable() {
                    @Override
                    public void run() {
                        fling((int) velocityY);
                        invalidate();
                    }
                });
                return true;
            }
        } else {
            if (isBelowScreenOffset(target) && getScrollY() < maxScrollY) {
                LogUtils.i(logTag, "onNestedPreFling scroll to DOWN");
                smoothScrollBy(0, 0);
                post(new Runnable() {
                    @Override
                    public void run() {
                        fling((int) velocityY);
                        invalidate();
                    }
                });
                return true;
            }

        }


        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(View child) {
        LogUtils.i(logTag, "onStopNestedScroll");
        super.onStopNestedScroll(child);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogUtils.i(logTag, "onNestedScroll");
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtils.i(logTag, "onNestedFling " + velocityY + ", " + consumed);
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    /**
     * Toward the top with the child at its top: scrollY 100 and dy -150 predict -50, below
     * minScrollY 0, so dy becomes -100 and this view scrolls to 0. Toward the bottom with the
     * child low on screen: scrollY 500 and dy 120 predict 620, above 585, so dy becomes 85. The
     * clamped dy is reported in consumed[1] and the child gets the rest; even a clamped 0 skips
     * the default handling.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.i(logTag, "onNestedPreScroll " + dy);

        boolean shouldSultNestedPreScroll = true;
        if (dy < 0) {
            if (isAtTop(target)) {
                int predictScrollY = getScrollY() + dy;
                if (predictScrollY < minScrollY) {
                    dy = minScrollY - getScrollY();
                }
                scrollBy(0, dy);
                consumed[1] = dy;
                shouldSultNestedPreScroll = false;
            }
        } else {
            if (isBelowScreenOffset(target)) {
                int predictScrollY = getScrollY() + dy;
                if (predictScrollY > maxScrollY) {
                    dy = maxScrollY - getScrollY();
                }
                scrollBy(0, dy);
                consumed[1] = dy;
                shouldSultNestedPreScroll = false;
            }
        }

        if (shouldSultNestedPreScroll) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        LogUtils.i(logTag, "onNestedScrollAccepted");
        super.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * Accepts any nested scroll that includes the vertical axis, whatever the child and target.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        LogUtils.i(logTag, "onStartNestedScroll");
        if ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) {
            return true;
        }

        return false;
    }
}
