/*
 * Declares two callbacks, one to refresh and one to load more, each taking a FaceLightBean list
 * and a refreshSuc flag.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;

import java.util.List;

public interface FaceLightListView {
    void refreshList(List<FaceLightBean> list, boolean refreshSuc);
    void loadMoreList(List<FaceLightBean> list, boolean refreshSuc);
}
