/*
 * Paging contract for fence-meet data: refresh, load the next page, cancel.
 */
package com.alibaba.android.luffy.biz.fencemeet.presenter;

public interface FenceMeetPresenter {

    void refreshFenceData();
    void loadMoreFenceData();

    void cancel();
}
