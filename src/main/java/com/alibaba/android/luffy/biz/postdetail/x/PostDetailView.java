/*
 * Callbacks through which the presenter hands results to the screen. Those called from the
 * presenter's Rx handlers run on the Android main thread, and failures mostly arrive as null data
 * together with the server's error code and message.
 */
package com.alibaba.android.luffy.biz.postdetail.x;

import android.view.View;

import com.alibaba.android.rainbow_data_remote.model.community.CommunityDislikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityLikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.RefreshPostScoreBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMultiLevelCommentModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;

import java.util.List;
import java.util.Map;

public interface PostDetailView {
    /**
     * model is null when the load failed; parentId and backTop are the values the load was started
     * with.
     */
    void addComments(long parentId, PostMultiLevelCommentModel model, boolean backTop);

    void showPostDetail(FeedPostBean post, String errorCode, String errorMsg);

    void likePost(FeedPostBean post, String likeMood, boolean success, String errorCode, String errorMsg);
    void deleteLike(FeedPostBean post, boolean shouldDelete);
    /**
     * commentId is -1 on failure; parentId and replyToId carry the presenter's contentId and
     * parentId arguments.
     */
    void sendComment(String content, long commentId, long parentId, long replyToId, boolean success, String errorcode, String errorMsg, boolean inPrivate);

    void showLoading();
    void dismissLoad();

    void loadMoreList(List<PostScoreModel> scoreList);

    void refreshScores(RefreshPostScoreBean scoreBean);

    void likeComment(long commentId, long parentId, CommunityLikeCommentVO vo);

    void disLikeComment(long commentId, long parentId, CommunityDislikeCommentVO vo);

    /**
     * On failure postBeans and daysMap are null and total is 0; storyTabLayout, curIndex and
     * isPullUp are echoed from the request.
     */
    void requestStoryList(List<FeedPostBean>  postBeans, long total, Map<Long, Integer> daysMap, View storyTabLayout, int curIndex, boolean isPullUp, String errorCode, String errorMsg);

    void requestStoryShareUrl(boolean success, final String shareUrl, int currentIndex);
}
