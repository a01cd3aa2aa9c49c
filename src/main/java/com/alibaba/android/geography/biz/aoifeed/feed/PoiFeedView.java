/*
 * Callbacks a POI screen implements so PoiFeedPresenter can show post pages per sort order,
 * check-in results, the POI picture, title and counts, first and hot posts, and the combined spot
 * header.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.rainbow_data_remote.model.bean.SpotHeaderBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.util.List;

public interface PoiFeedView {

    void showLoading();

    void dissmissLoad();

    void addFeed(final int sortType,List<FeedPostBean> feeds);

    /**
     * sortType echoes the order the page was requested in, so a screen keeping several orders can
     * tell which list the page belongs to.
     */
    void refreshFeed(final int sortType,List<FeedPostBean> feeds,boolean hasMore);

    void checkinPoi(boolean success);

    void refreshPoiPic(final String url,boolean success);

    void refreshPoiTitle(final String title,final String shopTag,boolean success);

    void refreshPoiPostCount(final int userCount,final int totalPostCount,boolean success);

    void onPoiFirstPost(final PostModel model);

    void onPoiHotPost(final List<PostModel> models);

    void onSpotHeaderCompleted(final SpotHeaderBean spotHeaderBean,boolean success);

}
