/*
 * Lets an advice supply messages to send when a chat opens, as text, as one message or as a list.
 * Later overloads add whether the conversation is empty and a timestamp.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import java.util.List;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomSendMessageWhenOpenChattingAdvice extends Advice {

    String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation);

    /**
     * Returns a list, so several messages can be sent when one chat opens.
     */
    List<YWMessage> messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isConversationEmpty, long timestamp);

    YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation);

    YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation, boolean isConversationEmpty);
}
