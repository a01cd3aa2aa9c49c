package com.alibaba.mobileim.aop;

import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;

/**
 * The head image helpers as a pointcut: the advices registered with them customise default heads.
 */
public abstract class AspectHeadImage implements Pointcut {

    protected Advice advice;

    @Override
    public void registerAdvice(Advice advice) {
        this.advice = advice;
    }

    /** The default head picture an advice sets, or 0 for the kit's own. */
    public int getDefaultHeadImageResId() {
        return advice instanceof CustomChattingDefaultHeadAdvice
                ? ((CustomChattingDefaultHeadAdvice) advice).getDefaultHeadImageResId() : 0;
    }

    public boolean isNeedRoundRectHead() {
        return advice instanceof CustomChattingDefaultHeadAdvice
                && ((CustomChattingDefaultHeadAdvice) advice).isNeedRoundRectHead();
    }

    public int getRoundRectRadius() {
        return advice instanceof CustomChattingDefaultHeadAdvice
                ? ((CustomChattingDefaultHeadAdvice) advice).getRoundRectRadius() : 0;
    }
}
