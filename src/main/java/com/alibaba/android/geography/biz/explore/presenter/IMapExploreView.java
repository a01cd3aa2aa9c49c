/*
 * Callbacks through which the presenter hands results back to the screen. MapExplorePresenter
 * calls them on the Android main thread after its requests return.
 */
package com.alibaba.android.geography.biz.explore.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.FollowAoiBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationBean;

import java.util.List;

public interface IMapExploreView {

    void showNearPost(List<PostLocationBean> nearByPosts);

    void showPostDetail(PostBean postDetail);

    void showAoiFoot(List<AoiBean> aoiFoot);

    void addAoiFoot(List<FollowAoiBean> aoiFoot);

    /**
     * refresh is passed back unchanged from userAoiFollow, so the view can tell a reload from a
     * later page.
     */
    void updateAoiFollow(List<FollowAoiBean> aoiFollow, boolean refresh);

    /**
     * success is false when the response is missing or when either its Mtop or its business flag
     * reports failure.
     */
    void onFollowAoiResponse(String aoiId, boolean success);

    void onDisFollowAoiResponse(String aoiId, boolean success);

}
