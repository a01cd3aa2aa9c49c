package com.alibaba.android.geography.biz.aoifeed;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure with the TopicFeedActivity at index 0 and the join point at index 1; it forwards
 * both to openCamera.
 */
public class CameraClickClosure extends AroundClosure {

    public CameraClickClosure(Object[] v) {
        super(v);
    }

    @Override
    public Object run(Object[] _args) {
        Object[] _vals = this.state;
        TopicFeedActivity.openCamera((TopicFeedActivity) _vals[0], (JoinPoint) _vals[1]);
        return null;
    }
}
