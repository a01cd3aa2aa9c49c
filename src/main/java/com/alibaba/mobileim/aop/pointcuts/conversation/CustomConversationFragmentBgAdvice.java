package com.alibaba.mobileim.aop.pointcuts.conversation;

import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationFragmentBgAdvice extends Advice {

    int getCustomBackgroundResId();
}
