package com.alibaba.mobileim.conversation;

/**
 * The conversations of the logged-in account as the kit's screens reach them: by tribe id,
 * conversation id or user, kept on top or moved into the list, and the listeners of list
 * changes.
 */
public interface YWConversationManager extends IYWConversationService {

    YWConversation getConversation(long tribeId);

    YWConversation getConversationById(String conversationId);

    YWConversation getConversationByUserId(String userId);

    YWConversation getConversationByUserId(String userId, String appKey);

    void addConversationListener(IYWConversationListener listener);

    void removeConversationListener(IYWConversationListener listener);

    void setTopConversation(YWConversation conversation);
}
