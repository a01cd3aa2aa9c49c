/*
 * Listener add and remove calls come in pairs for each listener type; removeMessages and
 * forwardMessages report through a Callback, the first with Void and the second with a
 * List<Message>.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.List;

/**
 * Message events and the operations on several messages at once.
 */
public interface MessageService {
    void addMessageChangeListener(MessageChangeListener listener);

    void removeMessageChangeListener(MessageChangeListener listener);

    void addMessageListener(MessageListener listener);

    void removeMessageListener(MessageListener listener);

    void removeMessages(Callback<Void> callback, String conversationId, Long... messageIds);

    void forwardMessages(Callback<List<Message>> callback, String conversationId, List<Message> messages);
}
