/*
 * Callbacks a screen implements to show an area's post feed and its header data: loading state,
 * first or further pages of posts with a more-pages flag, user and post counts, title, nearby
 * users, lighter header, hot and first posts, and a follow result for an id.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiPoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.util.List;

public interface AoiFeedView2 {

    void showLoading();

    void dismissLoad();

    void addFeed(List<FeedPostBean> feeds);

    /**
     * hasMore is the only hint an implementer gets about whether another page can be requested.
     */
    void refreshFeed(List<FeedPostBean> feeds, boolean hasMore);

    void refreshPostCount(int userCount, int totalPostCount, String label, boolean success);

    void refreshTitle(String title, boolean success);

    void refreshFenceMeet(List<AoiMeetHomeUserBean> users, boolean success);

    void onAoiLighterCompleted(AoiPoiFeedHeadBean headBean, boolean success);

    void onAoiHotPost(List<PostModel> models);

    void onAoiFirstPost(PostModel model);

    void onAoiHasFollowResponse(String id, boolean followed);
}
