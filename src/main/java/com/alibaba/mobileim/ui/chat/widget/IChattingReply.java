package com.alibaba.mobileim.ui.chat.widget;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The chat screen as its input bars (text, record) talk to it.
 */
public interface IChattingReply {

    void sendMessage(YWMessage message);

    /**
     * The user starts writing (type 0) or speaking (type 1); the other side is told.
     */
    void onPrepareMsg(int type);

    void stopPrepareMsg(int type);

    void onReplyBarClick();

    void onSelectPeople();

    void onStartRecordAudio();
}
