package com.alibaba.mobileim.aop;

/**
 * The base of the kit's advices: made for the pointcut it customises.
 */
public abstract class BaseAdvice implements Advice {

    protected Pointcut pointcut;

    public BaseAdvice(Pointcut pointcut) {
        this.pointcut = pointcut;
    }

    public Pointcut getPointcut() {
        return pointcut;
    }
}
