/*
 * Declares the callbacks a presenter uses to push a post, a loading state, comment pages, and like
 * and comment results back to the post detail screen.
 */
package com.alibaba.android.luffy.biz.postdetail.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

import java.util.List;

public interface IPostDetailView {
    void showPostDetail(PostBean bean);

    void showLoading();

    void dissmissLoad();

    /**
     * Replaces the shown comments with a fresh first page.
     */
    void refreshComments(List<CommentBean> list);

    /**
     * Appends a further page below the comments already shown.
     */
    void addComments(List<CommentBean> list);

    void likePost(PostBean postBean, boolean isMtopSuccess, String errCode, String errMsg);

    void deleteLike(PostBean postBean, boolean isMtopSuccess);

    void sendComment(String comment, long commentId, boolean isMtopSuccess, String errCode, String errMsg);
}
