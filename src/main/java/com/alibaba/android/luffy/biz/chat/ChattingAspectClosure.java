/*
 * AspectJ around-closure whose run() ignores its arguments and calls
 * AbstractChattingActivity.aroundBody with the activity in state[0] and the JoinPoint in state[1],
 * then returns null; other types in those slots throw ClassCastException.
 */
package com.alibaba.android.luffy.biz.chat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChattingAspectClosure extends AroundClosure {

    public ChattingAspectClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] that = this.state;
        AbstractChattingActivity.aroundBody((AbstractChattingActivity) that[0], (JoinPoint) that[1]);
        return null;
    }

}
