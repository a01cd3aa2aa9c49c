/*
 * Defines the callback contract for results of home-page loads: world, friend and fence feeds with
 * an error message and a has-more flag, the AOI summary and AOI posts, fence meet users, and the
 * user's own profile. It also covers location name updates, local refresh state changes and
 * permission requests. Each load result has its own method, so an implementer can handle each
 * stream separately.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.bean.WorldPostListBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;

import java.util.List;

/**
 * 首页信息（Self profile/Feed/Claimable/Star wall）加载回调
 */
public interface FeedCallback {

    /**
     * 获取世界Feed信息
     */
    void onWorldFeeds(boolean success, String errMsg, WorldPostListBean postList, boolean hasMore);

    /**
     * 获取Feed流信息
     */
    void onFriendFeeds(boolean fromApi, String errMsg, List<FeedPostBean> postList, boolean hasMore);

    /**
     * 加载围栏Feed信息
     */
    void onFenceFeeds(boolean fromApi, String errMsg, List<FeedPostBean> postList, boolean hasMore);

    /**
     * 获取aoi 信息
     */
    void onAoiSummaryLoaded(AoiFeedHeadBean result);

    /**
     * 获取Feed流带内容信息
     */
    void onAoiPostsLoaded(String error, String errMsg, List<FeedAoiPostsBean> postList);

    /**
     * 获取会面信息
     */
    void onFenceMeetLoaded(String errcode, List<AoiMeetHomeUserBean> users, boolean includeMe);

    /**
     * 获取我的个人信息
     */
    void onUserSelfProfileLoaded(UserHomePageVO result, boolean needPendManMet);

    /**
     * Unlike the FeedView method of the same name, both arguments here are ints, so the second one
     * carries a state code rather than an animation flag.
     */
    void onLocalRefreshStateChanged(int code, int state);


    void setLocation(String location);


    void requestLocationPermission();
}
