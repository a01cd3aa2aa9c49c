package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Sends messages into one conversation; the callback hears the result, timeout in seconds.
 */
public interface YWMessageSender {

    void sendMessage(YWMessage message, long timeout, IWxCallback callback);
}
