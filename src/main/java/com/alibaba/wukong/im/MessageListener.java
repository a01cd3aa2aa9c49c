package com.alibaba.wukong.im;

import java.util.List;

/**
 * Told when messages arrive in or leave the local store.
 */
public abstract class MessageListener {

    /**
     * NORMAL for live messages, RECONNECT for those caught up after a reconnect.
     */
    public enum DataType {
        NORMAL,
        RECONNECT
    }

    public void onAdded(List<Message> messages, DataType dataType) {
    }

    public void onRemoved(List<Message> messages) {
    }
}
