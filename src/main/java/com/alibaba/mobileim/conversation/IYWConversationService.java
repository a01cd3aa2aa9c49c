package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

/**
 * The conversations of the logged-in account: listing, creating, reading state and pushes of new
 * messages.
 */
public interface IYWConversationService {

    YWConversationCreater getConversationCreater();

    List<YWConversation> getConversationList();

    YWConversation getConversationByConversationId(String conversationId);

    int getAllUnreadCount();

    void markReaded(YWConversation conversation);

    void forwardMsgToContact(IYWContact contact, YWMessage message, IWxCallback callback);

    void addP2PPushListener(IYWP2PPushListener listener);

    void removeP2PPushListener(IYWP2PPushListener listener);

    /** The latest count conversations, asked of the server when refreshing; the callback hears when they are in. */
    void getRecentConversations(int count, boolean isRefresh, boolean isManual, IWxCallback callback);

    /** The conversation of the tribe, or null when there is none. */
    YWConversation getTribeConversation(long tribeId);

    /** Puts a conversation (a temporary one too) into the conversation list at its place. */
    void updateConversationPositionInCvsList(YWConversation conversation);

    void addTribePushListener(IYWTribePushListener listener);

    void removeTribePushListener(IYWTribePushListener listener);
}
