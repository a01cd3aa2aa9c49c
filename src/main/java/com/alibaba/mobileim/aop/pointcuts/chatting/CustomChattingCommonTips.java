/*
 * Hooks for texts on the chat screen: a tip for a blacklisted contact, time strings, system
 * message content, plus a callback for an offline send.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingCommonTips extends Advice {

    String getTipsForSendingMsgToBlackContact(Fragment fragment, YWConversation ywConversation);

    /**
     * Gets the raw timestamp together with a time string for it.
     */
    String getCustomTimeString(Fragment fragment, YWConversation conversation, long timestamp, String timeString);

    String getSystemMessageContent(Fragment fragment, YWConversation ywConversation, String messageContent);

    /**
     * Returns a boolean, while the other three hooks return strings.
     */
    boolean onSendMessageOffline(Fragment fragment, YWConversation ywConversation, YWMessage ywMessage);
}
