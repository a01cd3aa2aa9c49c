package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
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
}
