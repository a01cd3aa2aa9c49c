/*
 * Acts as a nested-scrolling parent that moves itself before its scrolling child does, so a list
 * can first push this layout up to maxScrollY and later pull it back down to minScrollY. It
 * accepts every vertical nested scroll, then in onNestedPreScroll takes as much of each vertical
 * step as its limits allow and reports that in consumed[1], so the child scrolls only the
 * remainder. Its own scroll changes are forwarded to a NestedScrollView.OnScrollChangeListener.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class NestedScrollLinearLayout extends LinearLayout
        implements NestedScrollingParent, NestedScrollingChild {
    private NestedScrollingParentHelper nestedHelper;
    private NestedScrollView.OnScrollChangeListener scrollChangeListener;

    private final String TAG = "FeedNestedScrollView3";

    private int maxScrollY = 585; // 只能下滑到此位置，不能完全到顶上
    private int minScrollY = 0; // 不能上滑超过此位置
    private int[] locationOnScreen = new int[2];

    public NestedScrollLinearLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True while the target's top edge is at or below screen y 302; upward steps are absorbed only
     * then, so once the child has risen above that line it scrolls on its own.
     */
    private boolean isViewBelowThreshold(View target) {
        target.getLocationOnScreen(locationOnScreen);
        return locationOnScreen[1] >= 302;
    }

    private boolean canViewScrollUp(View target) {
        return ViewCompat.canScrollVertically(target, -1);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtils.info(TAG, "onNestedFling");
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        LogUtils.info(TAG, "onNestedPreFling");
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtils.info(TAG, "onNestedPreScroll " + dy);

        if (dy < 0) { // 下滑
            // A downward drag moves this layout only after the child has reached its own top;
            // scrollY 10 and dy -30 clamp to -10, so the layout stops at 0 and the remaining -20
            // is left unconsumed.
            if (!canViewScrollUp(target)) {
                if (getScrollY() + dy < minScrollY) {
                    dy = minScrollY - getScrollY();
                }
                scrollBy(0, dy);
                consumed[1] = dy;
            }
        } else {
            // 当上推到指定位置时，不给滑动了，因为到头了
            if (isViewBelowThreshold(target)) {
                // scrollY 580 and dy 20 clamp to 5, leaving 15 for the child; at 585 the clamp
                // gives 0, so the child takes the whole step.
                if (getScrollY() + dy > maxScrollY) {
                    dy = maxScrollY - getScrollY();
                }
                scrollBy(0, dy);
                consumed[1] = dy;
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogUtils.info(TAG, "onNestedScroll");
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        LogUtils.info(TAG, "onNestedScrollAccepted");
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogUtils.info(TAG, "onScrollChanged " + t + ", " + oldt);
        if (scrollChangeListener != null) {
            // The listener receives null as its NestedScrollView argument, so it can rely only on
            // the offsets.
            scrollChangeListener.onScrollChange(null, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        LogUtils.info(TAG, "onStartNestedScroll");
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogUtils.info(TAG, "onStopNestedScroll");
    }

    public void setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener l) {
        scrollChangeListener = l;
        // Also turns on this view's nested scrolling as a child.
        setNestedScrollingEnabled(true);
    }

}
