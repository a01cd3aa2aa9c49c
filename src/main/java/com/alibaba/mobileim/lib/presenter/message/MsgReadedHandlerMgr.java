package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's read times by conversation id: what the server told (setReadTime) and what the
 * user read here (setConversationReadedToServer). Unread counts and read stamps are read from
 * them.
 */
public class MsgReadedHandlerMgr implements IMsgReadedHandlerItf, IMessgaeReadedCallback {

    private final Account mAccount;
    private final Map<String, ReadTimeItem> mReadTimes = new HashMap<String, ReadTimeItem>();
    private boolean mDataReady;
    private boolean mReadtimeNotifyEnabled = true;

    public MsgReadedHandlerMgr(Account account) {
        mAccount = account;
    }

    public void enableMsgReadtimeNotify(boolean enable) {
        mReadtimeNotifyEnabled = enable;
    }

    @Override
    public synchronized long getUnreadMsgTimeStamp(String conversationId, boolean online) {
        ReadTimeItem item = mReadTimes.get(conversationId);
        return item == null ? 0 : item.getTimeStamp();
    }

    @Override
    public synchronized int getUnreadCount(String conversationId) {
        ReadTimeItem item = mReadTimes.get(conversationId);
        return item == null ? 0 : item.getMsgCount();
    }

    @Override
    public synchronized void setConversationReadedToServer(Conversation conversation, long readTime) {
        if (conversation == null || !mReadtimeNotifyEnabled) {
            return;
        }
        ReadTimeItem item = mReadTimes.get(conversation.getConversationId());
        if (item == null) {
            item = new ReadTimeItem();
            item.setContact(conversation.getConversationId());
            mReadTimes.put(conversation.getConversationId(), item);
        }
        item.setTimeStamp((int) readTime);
        item.setMsgCount(0);
    }

    @Override
    public synchronized void setReadTime(ReadTimeItem readTimeItem) {
        if (readTimeItem != null) {
            mReadTimes.put(readTimeItem.getContact(), readTimeItem);
        }
    }

    @Override
    public synchronized void setDataIsReady() {
        mDataReady = true;
    }

    @Override
    public synchronized void dispatchOfflineTribeMsg() {
        // Tribe messages that came offline are read by the read times kept above once the data is
        // ready; nothing is held back here.
        mDataReady = true;
    }
}
