/*
 * Each operation that produces data returns void and hands its result to a Callback typed for that
 * result: a Conversation, a list of them, a list of members or a list of user ids;
 * resetUnreadCount and setCurrentConversationId take no callback at all. Listeners are added and
 * removed in matching pairs, one pair for each listener type.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.List;
import java.util.Map;

/**
 * Conversations: create, get and list them, their members, and their events.
 */
public interface ConversationService {
    void addConversationChangeListener(ConversationChangeListener listener);

    void addConversationListener(ConversationListener listener);

    /**
     * users is varargs, so callers may pass several ids, an array or none.
     */
    void addMembers(Callback<List<Long>> callback, String cid, Message requestMsg, Long... users);

    void createConversation(Callback<Conversation> callback, long user);

    void createConversation(Callback<Conversation> callback, String title, String icon, Message requestMsg, int type, Long... users);

    /**
     * Same as the overload above plus a tag and an extension map; the users again come last as
     * varargs.
     */
    void createConversation(Callback<Conversation> callback, String title, String icon, Message requestMsg, int type, long tag, Map<String, String> extension, Long... users);

    void getConversation(Callback<Conversation> callback, String cid);

    void getLocalConversation(Callback<Conversation> callback, String cid);

    void listConversations(Callback<List<Conversation>> callback, int limit, int type);

    void listLocalConversations(Callback<List<Conversation>> callback, int limit, int type);

    void listMembers(Callback<List<Member>> callback, String cid, int index, int count);

    void removeConversationChangeListener(ConversationChangeListener listener);

    void removeConversationListener(ConversationListener listener);

    void removeConversations(Callback<Void> callback, String... conversations);

    void removeMembers(Callback<List<Long>> callback, String cid, Message requestMsg, Long... users);

    void resetUnreadCount(String... conversations);

    void setCurrentConversationId(String conversationId);
}
