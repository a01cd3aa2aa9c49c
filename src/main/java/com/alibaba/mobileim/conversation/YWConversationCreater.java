package com.alibaba.mobileim.conversation;

/**
 * Finds or makes conversations.
 */
public interface YWConversationCreater {

    /** The one-to-one conversation with the user, made when there is none yet. */
    YWConversation createConversationIfNotExist(String userId);
}
