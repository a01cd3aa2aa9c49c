package com.alibaba.android.luffy.comment.presenter;

/**
 * Operations a comment list screen uses to load, page or cancel comment requests.
 */
public interface CommentPresenter {
    void cancel();

    void loadMoreCommentList(long cursor);

    void refreshCommentList();
}
