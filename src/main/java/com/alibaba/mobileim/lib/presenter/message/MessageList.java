package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded messages of a conversation, oldest first.
 */
public class MessageList {

    private final List<YWMessage> mList;

    public MessageList() {
        this(new ArrayList<YWMessage>());
    }

    public MessageList(List<YWMessage> messages) {
        mList = messages;
    }

    public List<YWMessage> getList() {
        return mList;
    }
}
