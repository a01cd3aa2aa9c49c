/*
 * Actions a list screen can ask of its presenter: reload from the start, fetch the next page, or
 * cancel.
 */
package com.alibaba.android.luffy.biz.fencemeet.presenter;

public interface IFenceMeetPresenter {
    void refreshFenceData();
    void loadMoreFenceData();
    void cancel();
}
