/*
 * Feed presenter contract: cancel, load more after an id, refresh by sort type, load header.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

public interface AoiFeedPresenter {
    void cancel();
    void loadMoreFeed(long id);
    void refreshData(int type);
    void requestAoiPoiHead();
}
