package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingTextColorAdvice extends Advice {

    int getCustomRightTextColorId();

    int getCustomLeftTextColorId();

    int getCustomRightLinkTextColorId();

    int getCustomLeftLinkTextColorId();

    int getCustomTextColor(YWConversation conversation, boolean fromSelf, int msgType);
}
