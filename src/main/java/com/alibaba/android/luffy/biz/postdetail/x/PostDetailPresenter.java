/*
 * Declares what a post detail screen can ask for: refreshing and paging comments, sending a
 * comment, liking or unliking the post, fetching a post, paging scores, and cancelling pending
 * requests.
 */
package com.alibaba.android.luffy.biz.postdetail.x;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

public interface PostDetailPresenter {

    void cancel();
    void refreshComments();
    void loadMoreComments(long cursor, long prentId);

    void sendComment(String content, long commentId, long parentId, boolean inPrivate);
    void likePost(FeedPostBean bean, String mood);
    void likeDelete(FeedPostBean bean);
    void requestPost(long postId);

    void loadMoreScores(long gmtModified);
    void refreshScores();

}
