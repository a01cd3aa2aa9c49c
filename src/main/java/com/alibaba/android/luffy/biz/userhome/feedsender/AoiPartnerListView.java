/*
 * The same refresh and load-more callback pair, carrying AoiPartnerBean lists for the screen to
 * show.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiPartnerBean;

import java.util.List;

public interface AoiPartnerListView {

    void refreshList(List<AoiPartnerBean> list);

    void loadMoreList(List<AoiPartnerBean> list);

}
