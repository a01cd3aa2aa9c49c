/*
 * Forwards the reply of a comment dislike request to PostDetailPresenterImpl.disLikeCommentResult.
 * It carries the comment and parent ids it was created with, so the presenter knows which comment
 * the reply belongs to.
 */
package com.alibaba.android.luffy.biz.postdetail.x;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityDislikeCommentVO;

public final class DislikeCommentCallback implements RainbowDataRouter.LoadCallback {
    public final PostDetailPresenterImpl presenter;

    public final long commentId;

    public final long parentId;

    public DislikeCommentCallback(PostDetailPresenterImpl presenter, long commentId, long parentId) {
        this.presenter = presenter;
        this.commentId = commentId;
        this.parentId = parentId;
    }

    @Override
    public final void onApiLoaded(String param, Object vo) {
        presenter.disLikeCommentResult(commentId, parentId, param, (CommunityDislikeCommentVO)vo);
    }
}
