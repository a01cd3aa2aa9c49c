/*
 * Presenter operations for a target account's light list: bind a view, refresh, page, cancel.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

public interface AoiLightListContract {

    void cancel();

    void loadMoreAoiLightList(String targetAccount);

    void refreshAoiLightList(String targetAccount);

    void setView(AoiLightListView view);
}
