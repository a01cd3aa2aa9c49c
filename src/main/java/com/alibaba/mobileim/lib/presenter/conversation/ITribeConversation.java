package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * A tribe conversation: its tribe id and the latest unread message that mentions (@) the user.
 */
public interface ITribeConversation {

    long getTribeId();

    void setLatestUnreadAtMessage(YWMessage message);

    void setLatestUnreadAtMsgId(long msgId);

    void setHasUnreadAtMsg(boolean hasUnreadAtMsg);
}
