package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * Loads and removes the messages of one conversation.
 */
public interface YWMessageLoader {

    /** The latest count messages, oldest first; the callback hears when they are loaded. */
    List<YWMessage> loadMessage(int count, IWxCallback callback);

    void deleteMessage(YWMessage message);

    void deleteAllMessage();
}
