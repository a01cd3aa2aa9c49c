package com.alibaba.android.luffy.biz.feedadapter.utils;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

/**
 * Hands a post id and a public flag to FeedUserPostViewController.doLikeClick. The state order is
 * controller, post id, boxed boolean, join point.
 */
public class VisibleChangeClosure extends AroundClosure {
    public VisibleChangeClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FeedUserPostViewController controller = (FeedUserPostViewController) state[0];
        String postId = (String) state[1];
        boolean isPublic = Conversions.booleanValue(state[2]);
        FeedUserPostViewController.doLikeClick(controller, postId, isPublic, (JoinPoint) state[3]);
        return null;
    }
}
