package com.alibaba.mobileim.conversation;

/**
 * Hears a conversation's messages: a new one came, one was updated, the peer's input status.
 */
public interface IYWMessageListener {

    void onItemComing();

    void onItemUpdated();

    void onInputStatus(byte status);
}
