package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingMessageItemAdvice extends Advice {

    boolean needShowName(YWConversation conversation, boolean fromSelf);
}
