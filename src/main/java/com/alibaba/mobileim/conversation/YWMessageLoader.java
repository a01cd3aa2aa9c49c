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

    /** The count messages before (queryOlder) or after the local time, oldest first. */
    List<YWMessage> loadMessage(int count, long msgLocalTime, boolean queryOlder, IWxCallback callback);

    /** Loads count messages older than those loaded; the callback hears when they are in. */
    void loadMoreMessage(int count, IWxCallback callback);

    void loadMoreMessage(IWxCallback callback);

    /** The messages before (overCount) and after (downCount) the message. */
    List<YWMessage> loadMsgContext(YWMessage msg, int overCount, int downCount, IWxCallback callback);

    /** The image messages of the conversation, to the callback. */
    void loadAllImageMessage(IWxCallback callback);

    /** The custom messages of the conversation, to the callback. */
    void loadAllCustomMessage(IWxCallback callback, long msgId);

    /** The messages that mention someone, newest first, to the callback. */
    void loadAtMessages(int count, IWxCallback callback);

    void loadAtMessages(YWMessage message, int count, IWxCallback callback);

    void loadAtMessages(YWMessage message, int start, int count, IWxCallback callback);

    /** The count latest stored messages before the local time, to the callback. */
    void loadLatestMessagesFromDB(int count, long localTime, IWxCallback callback);

    /** Stores the message's changed state. */
    void updateMessageTODB(YWMessage message);

    void addMessageListener(IYWMessageListener listener);

    void removeMessageListener(IYWMessageListener listener);
}
