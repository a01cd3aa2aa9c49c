/*
 * Scroll listener for a RecyclerView laid out by a LinearLayoutManager; it calls onLoadMore with
 * an increasing page number whenever the user nears the end of the list.
 */
package com.alibaba.mobileim.kit.chat.widget.qucikpick;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starts as true, so the first trigger waits until the item count rises above previousTotal,
     * which starts at 0.
     */
    private boolean loading = true;
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private int preloadItemCount = 4;
    private LinearLayoutManager mLinearLayoutManager;

    public EndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: 20 items, 6 visible, first visible 10 gives 14 <= 14, so page 1 is requested.
        // loading then stays true until more than 20 items exist, so repeated scroll events don't
        // request the same page twice.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + preloadItemCount) {
            // Close to the end, load the next page
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
