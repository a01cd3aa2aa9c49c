package com.alibaba.mobileim.lib.presenter.conversation;

/**
 * Hears that a conversation's unread count went from one value to another.
 */
public interface IUnreadCountChangeListener {

    void onUnreadCountChange(int preUnreadCount, int currUnreadCount);
}
