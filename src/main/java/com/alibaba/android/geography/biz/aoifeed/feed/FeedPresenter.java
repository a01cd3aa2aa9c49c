/*
 * Paging, refresh, header-request and cancel contract shared by the POI and similar-post
 * presenters.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

public interface FeedPresenter {
    void loadMoreFeed(final long offset, final int sortType);
    void refreshData(final int sortType);
    void requestAoiPoiHead();
    void cancel();
}
