package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomerReplyBarSenderMessageAdvice extends Advice {

    void beforeSendMessage(YWConversation conversation,YWMessage message);

    void afterSendMessage(YWConversation conversation,YWMessage message);
}
