package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;

/**
 * Keeps the read times of the account's conversations: unread counts and read stamps from the
 * server, and the read state the user sets sent back to it.
 */
public interface IMsgReadedHandlerItf {

    long getUnreadMsgTimeStamp(String conversationId, boolean online);

    int getUnreadCount(String conversationId);

    void setConversationReadedToServer(Conversation conversation, long readTime);

    void setReadTime(ReadTimeItem readTimeItem);

    void setDataIsReady();

    void dispatchOfflineTribeMsg();
}
