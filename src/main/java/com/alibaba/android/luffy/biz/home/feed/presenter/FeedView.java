/*
 * Defines the display contract that the feed presenter drives: feed pages, fence meet users, the
 * own profile, AOI config and summary, claimable users, the star wall, location text, refresh
 * state and the loading indicator. FeedPresenter2 calls these methods from Android main-thread
 * callbacks after its requests finish.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiSummaryBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;

import java.util.List;

/**
 * 首页信息（Self profile/Feed/Claimable/Star wall）展示接口
 */
public interface FeedView {

    void addFeed(boolean success, List<FeedPostBean> feedPostBeans);

    void dissmissLoad();

    void refreshFeed(boolean success, String errCode, String errMsg, List<FeedPostBean> result
            , long timeStamp, boolean hasMore);

    /**
     * FeedPresenter2 passes "200" here for every friend feed API result.
     */
    void refreshFeed(String errCode, List<FeedPostBean> result);

    /**
     * 刷新围栏会面
     */
    void refreshFenceMeet(List<AoiMeetHomeUserBean> users, boolean includeMySelf);

    /**
     * The vo argument is null when the profile request failed. FeedPresenter2 always passes true
     * for innerCall.
     */
    void refreshMySelfInfo(UserHomePageVO vo, boolean innerCall);

    void setLocation(String location);

    /**
     * Called with false and null on every failure or invalid AOI id. With true, the bean is never
     * null from FeedPresenter2.
     */
    void onAoiConfigLoaded(boolean success, AoiConfigBean configBean);

    void onAoiSummaryLoaded(AoiSummaryBean result);

    /**
     * Called with null when the AOI id is invalid.
     */
    void onClaimableUsersLoaded(List<ClaimableUserBean> result);

    /**
     * FeedPresenter2 sends state code 1 after a successful location or when a fence meet refresh
     * starts, and 2 after a location failure other than a permission error.
     */
    void onLocalRefreshStateChanged(int stateCode, boolean needAnimation);

    void onStarWallLoaded(List<SubStarFaceRankContent> result);

    void requestLocationPermission();

    void showLoading();
}
