/*
 * Declares the actions a post detail screen asks of its presenter: loading and paging comments,
 * liking and unliking, sending comments, fetching a post, and cancelling work.
 */
package com.alibaba.android.luffy.biz.postdetail.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

public interface IPostDetailPresenter {
    void refreshComments();

    /**
     * offset is a cursor position for the next page, not a count.
     */
    void loadMoreData(int offset);

    void likePost(PostBean postBean);

    void likeDelete(PostBean postBean);

    void sendComment(String content, CommentBean replyToBean, String atId);

    void requestPost(long postID);

    void cancel();
}
