/*
 * Receives map explore results from MapExplorePresenterImpl on the main thread: nearby posts and
 * AOIs, appended footprint pages, followed-AOI pages with a refresh flag, post detail, and follow
 * or unfollow outcomes keyed by AOI id.
 */
package com.alibaba.android.geography.biz.explore.fence;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.FollowAoiBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationBean;

import java.util.List;

/**
 * The list and detail callbacks receive only successful loads; the follow and unfollow callbacks
 * also report failures.
 */
public interface MapExploreView {

    /**
     * 渲染附近围栏
     *
     * @param aoiBeans
     */
    public void showAoiFoot(List<AoiBean> aoiBeans);

    /**
     * 合并足迹和关注
     *
     * @param aoiBeans
     */
    public void addAoiFoot(List<FollowAoiBean> aoiBeans);


    /**
     * 更新关注
     */
    public void updateAoiFollow(List<FollowAoiBean> mAoiFoots, boolean refresh);


    /**
     * 关注aoi
     *
     * @param isSuccess
     */
    void onFollowAoiResponse(String aoiId, boolean isSuccess);

    /**
     * 取消关注aoi
     *
     * @param isSuccess
     */
    void onDisFollowAoiResponse(String aoiId, boolean isSuccess);

    /**
     * 渲染附近帖子
     *
     * @param posts
     */
    public void showNearPost(List<PostLocationBean> posts);

    /**
     * 渲染帖子详情
     *
     * @param resPost
     */
    public void showPostDetail(FeedPostBean resPost);


}
