package com.alibaba.mobileim.aop;

/**
 * The head image helpers as a pointcut: the advices registered with them customise default heads.
 */
public abstract class AspectHeadImage implements Pointcut {

    protected Advice advice;

    @Override
    public void registerAdvice(Advice advice) {
        this.advice = advice;
    }
}
