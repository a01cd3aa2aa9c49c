/*
 * Holds three captured arguments and, when run, forwards them to AoiFeedAdapter.handleLikeClicked,
 * ignoring the args passed to run and returning null.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import org.aspectj.runtime.internal.AroundClosure;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import org.aspectj.lang.JoinPoint;

public class PostActionCall extends AroundClosure {
    public PostActionCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] argsArray = this.state;
        AoiFeedAdapter.handleLikeClicked((AoiFeedAdapter) argsArray[0], (FeedPostBean) argsArray[1], (JoinPoint) argsArray[2]);
        return null;
    }
}
