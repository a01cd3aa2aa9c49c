/*
 * Operations a comment-list screen calls to refresh, page further, or stop a request in flight.
 */
package com.alibaba.android.luffy.biz.message.comment.presenter;

public interface ICommentListPresenter {
    void refreshCommentList();

    void loadMoreCommentList();

    void cancel();
}
