/*
 * Callbacks through which AoiFollowPresenter hands list pages and follow results to the screen;
 * refresh says whether the page came from a reset cursor or offset.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiSubscribeBean;

import java.util.List;

public interface AoiListView {
    void updateAoiFollow(List<AoiSubscribeBean> aoiList, boolean refresh);
    void requestRecommendAoiList(List<AoiSubscribeBean> aoiList, boolean refresh);

    void onFollowAoiResponse(String aoiId, boolean success);
    void onDisFollowAoiResponse(String aoiId, boolean success);
}
