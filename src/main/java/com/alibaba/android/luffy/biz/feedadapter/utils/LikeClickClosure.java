package com.alibaba.android.luffy.biz.feedadapter.utils;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

/**
 * Hands the mood and the fromDynamic flag to FeedUserPostViewController.doLikeClick. The state
 * order is controller, mood, boxed boolean, join point.
 */
public class LikeClickClosure extends AroundClosure {
    public LikeClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FeedUserPostViewController controller = (FeedUserPostViewController) state[0];
        String mood = (String) state[1];
        boolean fromDynamic = Conversions.booleanValue(state[2]);
        FeedUserPostViewController.doLikeClick(controller, mood, fromDynamic, (JoinPoint) state[3]);
        return null;
    }
}
