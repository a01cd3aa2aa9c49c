/*
 * Forwards the reply of a comment like request to PostDetailPresenterImpl.likeCommentResult. It
 * carries the comment and parent ids it was built with, so the presenter can match the reply to
 * its comment.
 */
package com.alibaba.android.luffy.biz.postdetail.x;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityLikeCommentVO;

public final class LikeCommentCallback implements RainbowDataRouter.LoadCallback {
    public final PostDetailPresenterImpl presenter;

    public final long commentId;

    public final long parentId;

    public LikeCommentCallback(PostDetailPresenterImpl presenter, long commentId, long parentId) {
        this.presenter = presenter;
        this.commentId = commentId;
        this.parentId = parentId;
    }

    @Override
    public final void onApiLoaded(String param, Object vo) {
        presenter.likeCommentResult(commentId, parentId, param, (CommunityLikeCommentVO)vo);
    }
}
