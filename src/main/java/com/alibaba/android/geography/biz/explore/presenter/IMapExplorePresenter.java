/*
 * Requests a map explore screen can make: nearby posts, a single post, AOI follow changes, and
 * paged AOI lists.
 */
package com.alibaba.android.geography.biz.explore.presenter;

public interface IMapExplorePresenter {

    void nearByPost(double lon, double lat, int distance, boolean needAoiInfo);

    void requestPost(long postId);

    void followAoi(String aoiId);

    void cancelFollowAoi(String aoiId);

    void userAoiFootPrint();

    void userAoiFollow(boolean refresh);

}
