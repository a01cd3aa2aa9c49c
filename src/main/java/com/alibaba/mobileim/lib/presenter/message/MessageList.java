package com.alibaba.mobileim.lib.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The loaded messages of a conversation, oldest first: read in pages from the account's message
 * store, with pushed and sent messages added in time order; the listeners hear of new and
 * changed items.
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

    private static final String TAG = "MessageList";
    private static final int SUB_TYPE_WITHDRAW = 65360;
    private static final String FROM_LOCAL = "local";

    /** Distinct keys of the messages already shown in any conversation of this process. */
    private static final Set<String> sMessageKeys = Collections.synchronizedSet(new HashSet<String>());

    private Context mContext;
    private Account mAccount;
    private String mConversationId;
    private YWConversationType mConversationType;
    private final Set<IMessagePresenter.IMessageListener> mListeners = new CopyOnWriteArraySet<IMessagePresenter.IMessageListener>();
    private final Set<String> mSysMsgIds = new HashSet<String>();
    private final Set<String> mTribeSysIds = new HashSet<String>();
    private final List<YWMessage> mTribeList = new ArrayList<YWMessage>();
    private YWMessage mLatestSysMsg;
    private boolean mNoMoreMessage;

    public MessageList(Context context, Account account, String conversationId, YWConversationType conversationType) {
        this();
        mContext = context;
        mAccount = account;
        mConversationId = conversationId;
        mConversationType = conversationType;
    }

    /** Forgets the keys of the account's shown messages (they are read again as messages load). */
    public static void initCacheMessage(Context context, String account) {
        sMessageKeys.clear();
    }

    public static String getDistinctKey(String conversationId, IMsg msg, String longLoginUserId) {
        return MessageLoader.getDistinctKey(conversationId, msg, longLoginUserId);
    }

    public static void addMessageKey(String key) {
        sMessageKeys.add(key);
    }

    public static void removeMessageKey(String key) {
        sMessageKeys.remove(key);
    }

    public void addListener(IMessagePresenter.IMessageListener listener) {
        mListeners.add(listener);
    }

    public void notifyMsgListChanged() {
        for (IMessagePresenter.IMessageListener listener : mListeners) {
            listener.onItemChanged();
        }
    }

    private void notifyItemComing() {
        for (IMessagePresenter.IMessageListener listener : mListeners) {
            listener.onItemComing();
        }
    }

    public int size() {
        return mList.size();
    }

    public boolean isNoMoreMessage() {
        return mNoMoreMessage;
    }

    public Set<String> getSysMsgIds() {
        return mSysMsgIds;
    }

    public Set<String> getTribeSysIds() {
        return mTribeSysIds;
    }

    public List<YWMessage> getTribeList() {
        return mTribeList;
    }

    public YWMessage getLatestSysMsg() {
        return mLatestSysMsg;
    }

    public synchronized YWMessage getLastestMsg() {
        return mList.isEmpty() ? null : mList.get(mList.size() - 1);
    }

    private String keyOf(IMsg msg) {
        return getDistinctKey(mConversationId, msg, mAccount.getLid());
    }

    /** Adds the message in time order unless it is shown already; tells the listeners when asked. */
    public boolean addMessage(YWMessage message, boolean notify) {
        synchronized (this) {
            if (!sMessageKeys.add(keyOf((IMsg) message)) && contains(message)) {
                return false;
            }
            int i = mList.size();
            while (i > 0 && mList.get(i - 1).getTime() > message.getTime()) {
                i--;
            }
            mList.add(i, message);
        }
        if (notify) {
            notifyItemComing();
        }
        return true;
    }

    private boolean contains(YWMessage message) {
        for (YWMessage m : mList) {
            if (m.getMsgId() == message.getMsgId() && TextUtils.equals(m.getAuthorId(), message.getAuthorId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the message out of the list (and the store, marked deleted, when asked) and returns
     * the message now latest, or the message itself when the list holds no other.
     */
    public IMsg delMessage(IMsg msg, boolean deleteInDB) {
        synchronized (this) {
            for (Iterator<YWMessage> it = mList.iterator(); it.hasNext();) {
                YWMessage m = it.next();
                if (m.getMsgId() == msg.getMsgId() && TextUtils.equals(m.getAuthorId(), msg.getAuthorId())) {
                    it.remove();
                }
            }
            sMessageKeys.remove(keyOf(msg));
        }
        if (deleteInDB) {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mAccount.getLid(),
                    "conversationId=? and messageId=? and sendId=?",
                    new String[] { mConversationId, String.valueOf(msg.getMsgId()), msg.getAuthorId() }, values);
        }
        notifyMsgListChanged();
        YWMessage latest = getLastestMsg();
        return latest != null ? (IMsg) latest : msg;
    }

    public synchronized void clear() {
        mList.clear();
        mNoMoreMessage = false;
    }

    /** Clears the list and marks every message of the conversation deleted in the store. */
    public void removeAll() {
        clear();
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mAccount.getLid(), "conversationId=?",
                new String[] { mConversationId }, values);
        notifyMsgListChanged();
    }

    public void recycle() {
        mListeners.clear();
        mTribeList.clear();
        mLatestSysMsg = null;
    }

    /** Marks the conversation's unread messages read, in the list and in the store. */
    public void markAllRead() {
        synchronized (this) {
            for (YWMessage m : mList) {
                if (m instanceof Message) {
                    ((Message) m).setHasRead(YWMessageType.ReadState.read);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("hasRead", YWMessageType.ReadState.read.getValue());
        DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mAccount.getLid(),
                "conversationId=? and hasRead=?",
                new String[] { mConversationId, String.valueOf(YWMessageType.ReadState.init.getValue()) }, values);
    }

    /** The kit's message for the channel's one, in this conversation. */
    public Message unpackMsg(IMsg msg) {
        return MsgPacker.getMsgPacker(mAccount.getLid()).unpackMessage(msg, mConversationId);
    }

    /** Adds the pushed messages that are new to the list and the store; true when any was new. */
    public boolean onPushMessage(String conversationId, List<IMsg> msgs) {
        boolean added = false;
        for (IMsg msg : msgs) {
            Message message = unpackMsg(msg);
            if (message == null || message.getSubType() == SUB_TYPE_WITHDRAW) {
                continue;
            }
            message.setConversationId(conversationId);
            if (addMessage(message, false)) {
                DataBaseUtils.replaceValue(mContext, Constract.Messages.CONTENT_URI, mAccount.getLid(),
                        message.getContentValues());
                added = true;
            }
        }
        if (added) {
            notifyItemComing();
        }
        return added;
    }

    /** Keeps the pushed system messages (tribe notices) that are new; the latest is kept apart. */
    public boolean onPushSysMessage(String conversationId, List<? extends YWMessage> msgs, int unreadCount) {
        boolean added = false;
        for (YWMessage msg : msgs) {
            String id = msg.getAuthorId() + msg.getSubType() + msg.getMsgId();
            if (mTribeSysIds.add(id)) {
                mTribeList.add(msg);
                mLatestSysMsg = msg;
                added = true;
            }
        }
        if (added) {
            notifyItemComing();
        }
        return added;
    }

    /** Keeps the pushed contact requests that are new; the latest is kept apart. */
    public boolean onPushContactSysMessage(String conversationId, List<? extends YWMessage> msgs, int unreadCount) {
        boolean added = false;
        for (YWMessage msg : msgs) {
            String id = msg.getAuthorId() + msg.getSubType() + msg.getMsgId();
            if (mSysMsgIds.add(id)) {
                synchronized (this) {
                    mList.add(msg);
                }
                mLatestSysMsg = msg;
                added = true;
            }
        }
        if (added) {
            notifyItemComing();
        }
        return added;
    }

    /** Adds a local notice about the message (by id) to the list and the store. */
    public Message insertMessage(long msgId, boolean notify) {
        return insertMessage(msgId, null, notify, 0, 0);
    }

    /** Adds a local notice about the message (by id) with the server's tips as its content. */
    public Message insertMessage(long msgId, List<String> tips, boolean notify, int role, int amount) {
        Message message = new Message();
        message.setMsgId(msgId);
        message.setConversationId(mConversationId);
        message.setAuthorId(mAccount.getLid());
        message.setFrom(FROM_LOCAL);
        message.setTime(mAccount.getServerTime() / 1000);
        message.setContent(tips == null ? "" : TextUtils.join("\n", tips));
        message.setHasRead(YWMessageType.ReadState.read);
        if (addMessage(message, notify)) {
            DataBaseUtils.replaceValue(mContext, Constract.Messages.CONTENT_URI, mAccount.getLid(),
                    message.getContentValues());
        }
        return message;
    }

    /** Up to count messages of the store, newest first, that pass the extra condition. */
    private List<YWMessage> query(String where, String[] args, String order, int count) {
        List<YWMessage> result = new ArrayList<YWMessage>();
        Cursor cursor = null;
        try {
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Constract.Messages.CONTENT_URI,
                    mAccount.getLid(), null, where, args, order + (count > 0 ? " limit " + count : ""));
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Message(cursor));
            }
        } catch (Exception e) {
            WxLog.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private List<YWMessage> queryOlder(long time, int count) {
        return query("conversationId=? and deleted=? and time<?",
                new String[] { mConversationId, "0", String.valueOf(time) }, "time desc", count);
    }

    /** Puts the older messages (newest first) before the list; returns how many were new. */
    private int prepend(List<YWMessage> olderNewestFirst) {
        int added = 0;
        synchronized (this) {
            for (YWMessage m : olderNewestFirst) {
                if (!contains(m)) {
                    mList.add(0, m);
                    sMessageKeys.add(keyOf((IMsg) m));
                    added++;
                }
            }
        }
        return added;
    }

    /** Loads the count messages before the time; the callback gets the list. */
    public void loadMessage(int count, IWxCallback callback, long time) {
        List<YWMessage> older = queryOlder(time + 1, count);
        mNoMoreMessage = older.size() < count;
        prepend(older);
        if (callback != null) {
            callback.onSuccess(mList);
        }
    }

    /** Loads count messages before (queryOlder) or after the time. */
    public void loadMessageFromlocal(int count, long time, boolean queryOlder, IWxCallback callback) {
        if (queryOlder) {
            loadMessage(count, callback, time);
            return;
        }
        List<YWMessage> newer = query("conversationId=? and deleted=? and time>?",
                new String[] { mConversationId, "0", String.valueOf(time) }, "time asc", count);
        for (YWMessage m : newer) {
            addMessage(m, false);
        }
        if (callback != null) {
            callback.onSuccess(mList);
        }
    }

    /** Loads count messages older than the oldest shown. */
    public void loadMoreMessage(int count, IWxCallback callback) {
        YWMessage oldest;
        synchronized (this) {
            oldest = mList.isEmpty() ? null : mList.get(0);
        }
        loadMessage(count, callback, oldest == null ? Long.MAX_VALUE - 1 : oldest.getTime() - 1);
    }

    /** The count latest messages of the store, newest first, to the callback. */
    public void reloadLatestMsg(int count, IWxCallback callback) {
        List<YWMessage> latest = query("conversationId=? and deleted=?", new String[] { mConversationId, "0" },
                "time desc", count);
        if (callback != null) {
            callback.onSuccess(latest);
        }
    }

    /** The count latest messages before the time, newest first, to the callback. */
    public void loadLatestMessagesFromDB(int count, long time, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess(queryOlder(time, count));
        }
    }

    /** As loadLatestMessagesFromDB, only the messages of the sender. */
    public void loadLatestMessagesFromDBWithSendId(int count, long time, String sendId, IWxCallback callback) {
        List<YWMessage> result = query("conversationId=? and deleted=? and time<? and sendId=?",
                new String[] { mConversationId, "0", String.valueOf(time), sendId }, "time desc", count);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** The messages before (overCount) and after (downCount) the message, oldest first, to the callback. */
    public void loadMsgContext(YWMessage msg, int overCount, int downCount, IWxCallback callback) {
        List<YWMessage> before = queryOlder(msg.getTime(), overCount);
        List<YWMessage> after = query("conversationId=? and deleted=? and time>?",
                new String[] { mConversationId, "0", String.valueOf(msg.getTime()) }, "time asc", downCount);
        List<YWMessage> result = new ArrayList<YWMessage>();
        for (int i = before.size() - 1; i >= 0; i--) {
            result.add(before.get(i));
        }
        result.add(msg);
        result.addAll(after);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private List<YWMessage> queryAt(long beforeTime, int count) {
        return query("conversationId=? and deleted=? and atFlag>? and time<?",
                new String[] { mConversationId, "0", "0", String.valueOf(beforeTime) }, "time desc", count);
    }

    /** The count latest messages that mention someone, newest first, to the callback. */
    public void loadAtMessage(int count, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess(queryAt(Long.MAX_VALUE, count));
        }
    }

    /** The count mentioning messages older than the message, newest first, to the callback. */
    public void loadAtMessage(YWMessage message, int count, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess(queryAt(message == null ? Long.MAX_VALUE : message.getTime(), count));
        }
    }

    /** The mentioning messages older than the message, skipping start of them, at most count. */
    public void loadAtMessage(YWMessage message, int start, int count, IWxCallback callback) {
        List<YWMessage> all = queryAt(message == null ? Long.MAX_VALUE : message.getTime(), start + count);
        List<YWMessage> page = start < all.size() ? all.subList(start, all.size()) : new ArrayList<YWMessage>();
        if (callback != null) {
            callback.onSuccess(new ArrayList<YWMessage>(page));
        }
    }

    /** The shown message with the id and author, or null. */
    public synchronized IMsg getNormalMessageFromMsgDistinct(String conversationId, long msgId, String authorId,
            String longLoginUserId) {
        for (YWMessage m : mList) {
            if (m.getMsgId() == msgId && TextUtils.equals(m.getAuthorId(), authorId)) {
                return (IMsg) m;
            }
        }
        return null;
    }

    /** The stored message with the id and author, or null. */
    public YWMessage loadOneMessage(String conversationId, long msgId, String authorId) {
        List<YWMessage> found = query("conversationId=? and messageId=? and sendId=?",
                new String[] { conversationId, String.valueOf(msgId), authorId }, "time desc", 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Turns the roaming of messages in the cloud on or off. */
    public void setSyncState(boolean state, IWxCallback callback) {
        mAccount.getCloudMessageManager().setCloudState(state, callback);
    }

    public void cancelLoadMessage(String sessionId, Object extra, IWxCallback callback) {
        mAccount.getCloudMessageManager().cancelLoadMessage(sessionId, extra, null, callback);
    }
}
