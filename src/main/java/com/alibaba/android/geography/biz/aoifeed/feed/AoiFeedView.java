/*
 * Callbacks through which AoiPoiFeedPresenter hands feed, header, follow, first-post, hot-post and
 * fence-meet results to the screen. Each carries the area id, and feed and header calls also carry
 * the point id, so an implementation can tell which place a result belongs to.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiPoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.util.List;

public interface AoiFeedView {
    void addFeed(String aoiId, String poiId, List<FeedPostBean> data);
    void dismissLoad();
    void onAoiFirstPost(String aoiId, PostModel model);
    void onAoiHasFollowResponse(String aoiId, boolean hasFollow);
    void onAoiHotPost(String aoiId, List<PostModel> list);
    void onAoiLighterCompleted(String aoiId, String poiId, AoiPoiFeedHeadBean bean, boolean first);
    /**
     * The presenter calls this for a refresh page and calls addFeed for a load-more page.
     */
    void refreshFeed(String aoiId, String poiId, List<FeedPostBean> data, boolean first);
    void refreshFenceMeet(String aoiId, List<AoiMeetHomeUserBean> list, boolean first);
    void refreshPostCount(String aoiId, String poiId, int postCount, int postUserCount, int activityCount, String geoPicture, boolean first);
    void refreshTitle(String aoiId, String poiId, String title, boolean first);
    void showLoading();
}
