package com.taobao.qui.refresh;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * A {@link PullToRefreshView.PullHandler} helper class for scrollable views.
 *
 */
public abstract class ScrollPullHelper implements PullToRefreshView.PullHandler {

    /**
     * Gets the real scrollable view (ListView, ScrollView...) in the view tree.
     *
     * @return the real scrollable view (ListView, ScrollView...) in the view tree.
     */
    protected abstract View getContentView();

    /**
     * Tests if the view can still scroll up.
     */
    protected static boolean canScrollUp(View view) {
        // Before API 14, View.canScrollVertically is not available, so the scroll position is
        // worked out from child layout instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // A list with no children cannot scroll up. Otherwise it can if the first shown
                // item is past position 0 or the top child sits above the top padding.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                // Other views count as scrolled only when scrollY is positive.
                return view.getScrollY() > 0;
            }
        } else {
            // A negative direction asks about scrolling toward the top.
            return view.canScrollVertically(-1);
        }
    }

    /**
     * Tests if the view can still scroll down.
     */
    protected static boolean canScrollDown(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < absListView.getCount() - 1
                        || absListView.getChildAt(absListView.getChildCount() - 1).getBottom() > absListView
                        .getHeight() - absListView.getPaddingBottom());
            } else if (view instanceof ScrollView) {
                final ScrollView scrollView = (ScrollView) view;

                // An empty ScrollView has nothing to scroll.
                if (scrollView.getChildCount() == 0) {
                    return false;
                } else {
                    // More content lies below while scrollY is under child height minus view
                    // height, e.g. child 1000 px, view 400 px: true while scrollY < 600.
                    return scrollView.getScrollY() < scrollView.getChildAt(0).getHeight()
                            - scrollView.getHeight();
                }
            }
            // On old platforms, views other than lists and ScrollView never report room below, so
            // they always count as at the bottom.
            return false;
        }
        return view.canScrollVertically(1);
    }

    /**
     * Tests if should load more when this view is scrolled to the bottom most(it can not scroll
     * down any more).
     *
     * @param view the view to test.
     * @return <code>true</code> if can not scroll down any more, <code>false</code> otherwise.
     */
    protected static boolean canLoadMore(View view) {
        // Load-more is offered exactly when the view cannot scroll further down.
        return isAtBottom(view);
    }

    /**
     * Tests if is fully scroll up this view.
     *
     * @param view the view to test.
     * @return <code>true</code> if is fully scroll up this view, <code>false</code> otherwise.
     */
    protected static boolean isAtTop(View view) {
        return !canScrollUp(view);
    }

    /**
     * Tests if is fully scroll down this view.
     *
     * @param view the view to test.
     * @return <code>true</code> if is fully scroll down this view, <code>false</code> otherwise.
     */
    protected static boolean isAtBottom(View view) {
        return !canScrollDown(view);
    }

    @Override
    public boolean canPullDown() {
        return canRefreshFrom(getContentView());
    }

    /**
     * Tests if this refresh view can be refresh by pull down action when the content view is
     * <code>contentView</code>.
     * <p>
     * Sub-class could override the implementation, providing a different judgement way.
     * </p>
     *
     * @param contentView the content view before refresh happens.
     * @return <code>true</code> when <code>contentView</code> is not scrolled, <code>false</code>
     * otherwise.
     * @see #isAtTop(View)
     */
    protected boolean canRefreshFrom(final View contentView) {
        // Refresh is allowed only when the content cannot scroll up any more.
        return isAtTop(contentView);
    }

    @Override
    public boolean canPullUp() {
        return canLoadMore(getContentView());
    }
}
