/*
 * Callbacks a like-list screen implements to receive a fresh first page, an appended page, or a
 * failure notice.
 */
package com.alibaba.android.luffy.biz.message.like.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreMsgBean;

import java.util.List;

public interface ILikeListView {

    public void refreshData(List<ScoreMsgBean> list, boolean isEnd);

    public void loadMoreData(List<ScoreMsgBean> list);

    public void refreshError();
}
