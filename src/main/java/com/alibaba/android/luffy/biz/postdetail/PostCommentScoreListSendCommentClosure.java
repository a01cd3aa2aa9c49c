/*
 * AspectJ around-closure whose run ignores its arguments. It calls
 * PostCommentScoreListActivity.doSendComment with the activity and JoinPoint stored at state
 * positions 0 and 1, then returns null.
 */
package com.alibaba.android.luffy.biz.postdetail;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostCommentScoreListSendCommentClosure extends AroundClosure {

    public PostCommentScoreListSendCommentClosure(Object[] v) {
        super(v);
    }

    @Override
    public Object run(Object[] _args) {
        Object[] _vals = this.state;
        PostCommentScoreListActivity.doSendComment((PostCommentScoreListActivity) _vals[0], (JoinPoint) _vals[1]);
        return null;
    }
}
