package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiPoiWishModel;

import java.util.List;

/**
 * AoiWishListPresenter calls these on the main thread. The list is null when a request failed.
 */
public interface AoiWishListView {

    void refreshList(List<AoiPoiWishModel> list);

    void loadMoreList(List<AoiPoiWishModel> list);

}
