package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * A conversation of the IM kit: its id, type and body, latest message, unread count, draft, and
 * the loader and sender of its messages. Conversation is the kit's implementation.
 */
public abstract class YWConversation {

    public abstract String getConversationId();

    public abstract YWConversationType getConversationType();

    public abstract YWConversationBody getConversationBody();

    public abstract YWMessage getLastestMessage();

    public abstract String getLatestContent();

    public abstract String getLatestMessageAuthorAppKey();

    public abstract long getLatestTime();

    public abstract long getLatestTimeInMillisecond();

    public abstract long getLatestOperationTime();

    public abstract int getUnreadCount();

    public abstract boolean isTop();

    public abstract YWConversationDraft getConversationDraft();

    public abstract void setConversationDraft(YWConversationDraft draft);

    public abstract void saveDraft();

    public abstract boolean isMessageTimeVisible();

    public abstract void setMessageTimeVisible(boolean visible);

    public abstract YWMessageLoader getMessageLoader();

    public abstract YWMessageSender getMessageSender();

    /** Sends the message again; the callback hears the result, timeout in seconds. */
    public abstract void reSendMsg(YWMessage message, long timeoutInSeconds, IWxCallback callback);

    /** Sets the time the conversation was last pinned or touched; the kit's conversations keep it. */
    public void setLatestOperationTime(long latestOperationTime) {
    }
}
