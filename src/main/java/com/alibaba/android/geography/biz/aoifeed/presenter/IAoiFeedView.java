/*
 * Callbacks the AOI feed presenter drives: append or replace posts, show or hide loading, and
 * report an AOI's follow state.
 */
package com.alibaba.android.geography.biz.aoifeed.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

import java.util.List;

public interface IAoiFeedView {
    void addFeed(List<PostBean> list);
    void refreshFeed(List<PostBean> list, boolean isRefresh);
    void dissmissLoad();
    void showLoading();

    void onAoiHasFollowResponse(String aoiId, boolean hasFollow);
}
