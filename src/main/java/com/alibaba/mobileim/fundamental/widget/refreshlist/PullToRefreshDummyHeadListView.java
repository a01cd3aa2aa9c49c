/*
 * Supplies PullToRefreshBase with a DummyHeadListView as the pulled view and decides when a pull
 * down may start.
 */
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;

/**
 * Pull-to-refresh around a DummyHeadListView (the contacts list).
 */
public class PullToRefreshDummyHeadListView extends PullToRefreshBase<DummyHeadListView> {

    public PullToRefreshDummyHeadListView(Context context) {
        super(context);
    }

    public PullToRefreshDummyHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DummyHeadListView createRefreshableView(Context context, AttributeSet attrs) {
        DummyHeadListView listView = new DummyHeadListView(context);
        // Gives the list the platform's standard list id.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        // An empty list is always ready for a pull.
        if (mRefreshableView.getCount() == 0) {
            return true;
        }
        View first = mRefreshableView.getChildAt(0);
        // The list is ready only when adapter position 0 is on screen and its top row has not
        // scrolled above the list's top padding. For example, a first child at top -5 with padding
        // 0 is not ready.
        return mRefreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= mRefreshableView.getPaddingTop());
    }
}
