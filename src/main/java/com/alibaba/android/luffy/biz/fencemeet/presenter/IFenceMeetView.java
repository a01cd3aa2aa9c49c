/*
 * Callbacks through which a presenter replaces or extends the shown users, fills in one user's
 * avatar and name, or reports a failed load.
 */
package com.alibaba.android.luffy.biz.fencemeet.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;

import java.util.List;

public interface IFenceMeetView {
    void refreshData(List<AoiMeetUserBean> list);
    void addData(List<AoiMeetUserBean> list);
    void fillUserInfo(String avatar, String userName);
    void refreshError();
}
