package com.alibaba.android.luffy.biz.feedadapter.utils;

import h.b.b.b.a_2;
import h.b.b.b.e_2;

import org.aspectj.lang.c_2;

/**
 * Hands a post id and a public flag to FeedUserPostViewController.doLikeClick. The state order is
 * controller, post id, boxed boolean, join point.
 */
public class VisibleChangeClosure extends a_2 {
    public VisibleChangeClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.a_5;
        FeedUserPostViewController controller = (FeedUserPostViewController) state[0];
        String postId = (String) state[1];
        boolean isPublic = e_2.booleanValue(state[2]);
        FeedUserPostViewController.doLikeClick(controller, postId, isPublic, (c_2) state[3]);
        return null;
    }
}
