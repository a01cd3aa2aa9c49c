package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingDefaultHeadAdvice extends Advice {

    int getDefaultHeadImageResId();

    int getDefaultTribeHeadImageResId();

    int getDefaultRoomHeadImageResId();

    boolean isNeedRoundRectHead();

    int getRoundRectRadius();
}
