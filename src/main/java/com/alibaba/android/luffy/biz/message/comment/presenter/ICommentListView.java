/*
 * Callbacks a presenter uses to hand the screen a fresh first page, an appended page, or a
 * failure.
 */
package com.alibaba.android.luffy.biz.message.comment.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentMsgBean;

import java.util.List;

public interface ICommentListView {
    void refreshError();
    void refreshData(List<CommentMsgBean> list, boolean isReset);
    void loadMoreData(List<CommentMsgBean> list);
}
