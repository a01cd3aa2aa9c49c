package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.message.IMsg;

/**
 * Loads messages into a conversation's message list; each message is known there by its
 * distinct key, so none is added twice.
 */
public class MessageLoader {

    /** The key of a message in the account's conversation: author, type and id. */
    public static String getDistinctKey(String conversationId, IMsg msg, String longLoginUserId) {
        return longLoginUserId + "_" + conversationId + "_" + msg.getAuthorId() + "_" + msg.getSubType() + "_"
                + msg.getMsgId();
    }
}
