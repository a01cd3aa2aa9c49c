/*
 * AspectJ around-closure whose run ignores its arguments. It calls CommentHolder.doReplyToComment
 * with the holder and JoinPoint stored at positions 0 and 1 of its state array, then returns null.
 */
package com.alibaba.android.luffy.biz.postdetail;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostCommentScoreListReplyToCommentClosure extends AroundClosure {

    public PostCommentScoreListReplyToCommentClosure(Object[] v) {
        super(v);
    }

    @Override
    public Object run(Object[] _args) {
        Object[] _vals = this.state;
        PostCommentScoreListActivity.CommentAdapter.CommentHolder.doReplyToComment((PostCommentScoreListActivity.CommentAdapter.CommentHolder) _vals[0], (JoinPoint) _vals[1]);
        return null;
    }
}
