package com.alibaba.mobileim.conversation;

/**
 * Finds or makes conversations.
 */
public interface YWConversationCreater {

    /** The one-to-one conversation with the user, made when there is none yet. */
    YWConversation createConversationIfNotExist(String userId);

    /** The tribe's conversation, made when there is none yet; null where there are no tribes. */
    YWConversation createTribeConversation(long tribeId);
}
