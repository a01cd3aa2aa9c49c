package com.alibaba.mobileim.aop.internal;

import com.alibaba.mobileim.aop.Advice;

/**
 * Holds the advice registered for one pointcut object; its subclasses dispatch the pointcut's
 * hooks to the advice.
 */
public class PointcutManager<T> {

    protected T pointcut;

    private Advice advice;

    public PointcutManager(T pointcut) {
        this.pointcut = pointcut;
    }

    public void registerAdvice(Advice advice) {
        this.advice = advice;
    }

    public Advice getAdvices() {
        return advice;
    }
}
