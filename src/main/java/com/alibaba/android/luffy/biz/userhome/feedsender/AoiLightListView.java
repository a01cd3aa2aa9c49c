/*
 * Receives LightAoiBean lists from a presenter, split into a fresh first page and later appended
 * pages.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.LightAoiBean;

import java.util.List;

public interface AoiLightListView {

    void refreshList(List<LightAoiBean> list);

    void loadMoreList(List<LightAoiBean> list);

}
