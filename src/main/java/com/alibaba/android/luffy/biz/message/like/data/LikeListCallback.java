/*
 * Receives the fetcher's results: a refreshed page with a cache flag, an error, or an appended
 * page.
 */
package com.alibaba.android.luffy.biz.message.like.data;

import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreMsgBean;

import java.util.List;

public interface LikeListCallback {
    void refreshData(List<ScoreMsgBean> list, boolean shouldCache);
    void refreshError();
    void loadMoreData(List<ScoreMsgBean> list);
}
