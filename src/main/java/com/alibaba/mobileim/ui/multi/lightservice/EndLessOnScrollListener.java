package com.alibaba.mobileim.ui.multi.lightservice;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the grid scrolls to within preloadItemCount items of its end. Pages are
 * numbered from 1; reset starts over (a new folder).
 */
public abstract class EndLessOnScrollListener implements AbsListView.OnScrollListener {
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int preloadItemCount = 4;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // As in the quick-pick list: a new load waits until the count grows past the last one.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + preloadItemCount) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public void reset() {
        currentPage = 0;
        previousTotal = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page);
}
