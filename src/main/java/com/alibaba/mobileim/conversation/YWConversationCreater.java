package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Finds or makes conversations.
 */
public interface YWConversationCreater {

    /** The one-to-one conversation with the user, made when there is none yet. */
    YWConversation createConversationIfNotExist(String userId);

    /** The tribe's conversation, made when there is none yet; null where there are no tribes. */
    YWConversation createTribeConversation(long tribeId);

    /** The one-to-one conversation with the contact, made when there is none yet. */
    default YWConversation createConversationIfNotExist(IYWContact contact) {
        return createConversationIfNotExist(contact.getUserId());
    }

    /** The conversation with a shop's customer service account, made when there is none yet. */
    default YWConversation createConversation(EServiceContact contact) {
        return createConversationIfNotExist(contact.userId);
    }

    /** A conversation of the type under the given id; null where the creater makes no such conversations. */
    default YWConversation createCustomConversation(String conversationId, YWConversationType type) {
        return null;
    }

    /** The conversation of a child tribe of an AMP tribe; null where there are no AMP tribes. */
    default YWConversation createAMPChildTribeConversation(String conversationId) {
        return null;
    }
}
