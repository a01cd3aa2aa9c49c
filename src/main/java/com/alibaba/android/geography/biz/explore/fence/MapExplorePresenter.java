package com.alibaba.android.geography.biz.explore.fence;

/**
 * 地理-地图-获取地图相关信息接口
 */
public interface MapExplorePresenter {


    /**
     * 关注aoi
     * @param aoiId  aoi的id
     */
    public void followAoi(String aoiId);

    /**
     * 取消关注aoi
     * @param aoiId  aoi的id
     */
    public void cancelFollowAoi(String aoiId);


    /**
     * 用户足迹
     */
    public void userAoiFootPrint();

    /**
     * 包括足迹和关注
     * @param refresh
     */
    public void userAoiFollow(boolean refresh);



    /**
     * 获取当前用户经纬度附近的帖子
     * @param longitude
     * @param latitude
     * @param distance
     * @param needAoiInfo
     */
    public void nearByPost(double longitude, double latitude, int distance, boolean needAoiInfo);

    /**
     * 获取帖子详情
     * @param postId
     */
    public void requestPost(long postId);
}
