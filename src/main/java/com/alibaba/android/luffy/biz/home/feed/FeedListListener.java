/*
 * Callbacks a feed page uses to report auto refresh, load-more and list scrolling, each tagged
 * with the page position.
 */
package com.alibaba.android.luffy.biz.home.feed;

public interface FeedListListener {

    void onAutoRefresh(int position);

    void onLoadMore(int position);

    void onRecyclerViewScroll(int position, float offset);

}
