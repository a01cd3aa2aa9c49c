/*
 * Actions a feed screen can trigger: load the next page, refresh, or cancel.
 */
package com.alibaba.android.geography.biz.aoifeed.presenter;

public interface IAoiFeedPresenter {
    void loadMoreFeed();
    void refreshData();
    void cancel();
}
