/*
 * Declares the operations a home-page loader exposes: refresh or page the feed, load the profile,
 * claimable users, star wall, fence meet and AOI data, and cancel the feed request in flight.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

/**
 * 首页信息（Self profile/Feed/Claimable/Star wall）加载控制器抽象描述
 */
public interface FeedLoader {

    /**
     * 取消进行中的请求
     */
    void cancel();

    /**
     * 加载用户可认领信息
     */
    void loadClaimableUsers();

    /**
     * 加载更多Feed信息
     */
    void loadMoreFeed();

    /**
     * 加载Star wall信息
     */
    void loadStarWall();

    /**
     * 加载个人信息
     */
    void loadUserProfile();

    /**
     * 刷新Feed流信息
     */
    void refreshFeed();

    /**
     * 加载围栏会面信息
     */
    void refreshFenceMeet();

    /**
     * 请求AOI配置信息
     */
    void requestAoiConfig();

    /**
     *请求AOI首页摘要信息
     */
    void requestAoiSummary();


    /**
     * Feed page request that carries no AOI id, for when no location area is available.
     */
    void requestFeedWithoutAoi();

}
