package com.alibaba.mobileim.conversation;

/**
 * Hears that the conversation list changed (an item added, updated or removed).
 */
public interface IYWConversationListener {

    void onItemUpdated();
}
