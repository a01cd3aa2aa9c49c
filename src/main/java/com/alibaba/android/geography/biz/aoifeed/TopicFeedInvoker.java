/*
 * Around closure that runs TopicFeedActivity.openCamera and returns null; state must hold the
 * activity at index 0 and the JoinPoint at index 1, and run's args are ignored.
 */
package com.alibaba.android.geography.biz.aoifeed;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class TopicFeedInvoker extends AroundClosure {

    public TopicFeedInvoker(Object[] target) {

        super(target);
    }

    @Override
    public Object run(Object[] args) {

        TopicFeedActivity.openCamera((TopicFeedActivity) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
