/*
 * Callbacks for an area vitality list, split into a first load and a further page, plus one user's
 * vitality bean; every method reports a success flag with its data.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiListVitalityBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiUserVitalityBean;

import java.util.List;

public interface AoiVitalityView {
    void refreshAoiVitalityList(boolean success, List<AoiListVitalityBean> list, boolean hasMore);
    void loadMoreAoiVitalityList(boolean success, List<AoiListVitalityBean> list, boolean hasMore);
    void requestUserVitality(boolean isSuccess, AoiUserVitalityBean bean);
}
