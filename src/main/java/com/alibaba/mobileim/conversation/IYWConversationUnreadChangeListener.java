package com.alibaba.mobileim.conversation;

/**
 * Hears that the unread count of a conversation, or the total of all, changed.
 */
public interface IYWConversationUnreadChangeListener {

    void onUnreadChange();
}
