/*
 * Implements FeedCallback with an empty body in each of its ten overrides. Every feed, location,
 * summary, profile and refresh-state result sent to it is dropped.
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
 * Every method is empty, so a presenter using this callback discards all of its results without
 * any null checks.
 */
public class EmptyFeedCallback implements FeedCallback {
    @Override
    public void setLocation(String location) {

    }

    @Override
    public void requestLocationPermission() {

    }

    @Override
    public void onAoiPostsLoaded(String aoiId, String apiPath, List<FeedAoiPostsBean> data) {

    }

    @Override
    public void onAoiSummaryLoaded(AoiFeedHeadBean data) {

    }

    @Override
    public void onFenceFeeds(boolean fromCache, String apiPath, List<FeedPostBean> data, boolean reset) {

    }

    @Override
    public void onFenceMeetLoaded(String aoiId, List<AoiMeetHomeUserBean> data, boolean fromCache) {

    }

    @Override
    public void onFriendFeeds(boolean fromCache, String apiPath, List<FeedPostBean> data, boolean reset) {

    }

    @Override
    public void onLocalRefreshStateChanged(int state, int code) {

    }

    @Override
    public void onUserSelfProfileLoaded(UserHomePageVO data, boolean fromCache) {

    }

    @Override
    public void onWorldFeeds(boolean fromCache, String apiPath, WorldPostListBean data, boolean reset) {

    }
}
