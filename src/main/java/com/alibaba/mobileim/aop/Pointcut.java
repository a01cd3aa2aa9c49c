package com.alibaba.mobileim.aop;

/**
 * A place of the IM kit (a screen or a helper) whose behaviour advices customise.
 */
public interface Pointcut {

    void registerAdvice(Advice advice);
}
