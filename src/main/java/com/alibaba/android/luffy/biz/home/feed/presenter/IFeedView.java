/*
 * Callbacks through which a presenter hands feed posts, users, star wall entries, configuration
 * and location back to the screen; several carry a success flag instead of throwing.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;

import java.util.List;

public interface IFeedView {
    /**
     * Besides the posts, this passes an error code and message, a timestamp, and a flag telling
     * whether the list came from the server.
     */
    void refreshFeed(boolean isSuccess, String errorCode, String errorMsg,
                     List<PostBean> feedList, long timeStamp, boolean isServerData);
    /**
     * Unlike refreshFeed, this gets only a success flag, with no error code or message.
     */
    void addFeed(boolean isSuccess, List<PostBean> feedList);
    void dissmissLoad();
    void showLoading();
    void onClaimableUsersLoaded(List<ClaimableUserBean> claimableUsers);
    void onStarWallLoaded(List<SubStarFaceRankContent> starWallUserBeanList);
    void onAoiConfigLoaded(boolean success, AoiConfigBean config);
    void setLocation(String location);
    void refreshFenceMeet(List<AoiMeetHomeUserBean> fence, boolean success);
    void refreshMySelfInfo(UserHomePageVO user, boolean success);
    void onLocalRefreshStateChanged(int state, boolean showToast);
    void requestLocationPermission();
}
