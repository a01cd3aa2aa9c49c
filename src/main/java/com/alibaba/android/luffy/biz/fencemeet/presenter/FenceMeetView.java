/*
 * Callbacks through which FenceMeetPresenterImpl delivers pages, errors and the current user's
 * profile.
 */
package com.alibaba.android.luffy.biz.fencemeet.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;

import java.util.List;

public interface FenceMeetView {
    void refreshData(List<AoiMeetUserBean> result);

    /**
     * Called for any failed page request or a missing area id.
     */
    void refreshError();

    void addData(List<AoiMeetUserBean> result);



    //FenceMeetPresenterImpl拉取到当前用户信息后, 调用当前视图的fillUserInfo方法进行视图的填充
    void fillUserInfo(String avatarUrl, String userName);
}
