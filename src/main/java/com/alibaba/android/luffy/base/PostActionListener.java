/*
 * Callback contract for actions on feed posts and users. Implementers hear about scoring,
 * deletion, visibility, care and POI marks by post id; follows and ignores by user id; AOI
 * subscriptions by AOI id; and a full update through the FeedPostBean with an operation-type
 * string. No behavior is defined here.
 */
package com.alibaba.android.luffy.base;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

public interface PostActionListener {

    void onCancelPostScore(long postId);

    void onPostScore(long postId,String uuid);

    void onScoreFailed(long postId);

    void onDeleteScoreFailed(long postId);

    void onGuideDetectDismiss(boolean show);

    /**
     * 关注状态变化
     */
    void onFollowStateChange(long userId, boolean isFollowed);

    void onCareOperation(long postId, boolean careOrNot);

    void onAoiSubscribe(String aoiId, boolean subcribeOrNot);

    void onMarkPoiAction(long postId, String poiId, String poiName, boolean isMark);

    void onPostUpdate(FeedPostBean post, String operationType, boolean isCareing);

    void onPostDelete(long postId);

    void onPostVisible(long postId, String visibleOrHide);

    void onHideScoreGuide();

    void onIgnoreUserPost(long userId);

    void onUserInfoUpdated();
}
