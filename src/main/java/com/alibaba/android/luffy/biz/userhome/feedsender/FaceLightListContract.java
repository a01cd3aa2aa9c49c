/*
 * Operations FaceLightListPresenter implements: bind a FaceLightListView, refresh or page by
 * account, and cancel.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

public interface FaceLightListContract {

    void cancel();

    void loadMoreFaceLightList(String targetAccount);

    void refreshFaceLightList(String targetAccount);

    void setView(FaceLightListView view);

}
