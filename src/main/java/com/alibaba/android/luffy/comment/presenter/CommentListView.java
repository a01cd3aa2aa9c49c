package com.alibaba.android.luffy.comment.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentMsgBean;

import java.util.List;

/**
 * Callbacks through which a presenter replaces the list, appends a page, or reports a failed load.
 */
public interface CommentListView {
    void loadMoreData(List<CommentMsgBean> commentList);

    void refreshData(List<CommentMsgBean> commentList, boolean needUpdateCursor);

    void refreshError();
}
