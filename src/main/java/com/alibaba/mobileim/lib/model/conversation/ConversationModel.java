/*
 * Holds one conversation row of an account and moves it between a database Cursor and
 * ContentValues under the same column names, so a written row reads back into the same fields. A
 * column missing from the cursor reads as 0 or null. The type read from a row is checked against
 * the known types to decide whether the row is supported. Changes to either unread count reach two
 * listener sets: kit listeners get the old and new numbers, and public listeners get a bare
 * signal.
 */
package com.alibaba.mobileim.lib.model.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationDraft;
import com.alibaba.mobileim.lib.presenter.conversation.IUnreadCountChangeListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One conversation of an account as the conversations table keeps it (one row a conversation,
 * by conversationId): type, name, the users in it, the latest message and its time, unread
 * counts, read stamp, top time, draft and the custom conversation's extra data. A change of the
 * unread count is told to the listeners.
 */
public class ConversationModel {

    /**
     * User ids are stored as one joined string, so {"a", "b"} is written as "a,b" and split back
     * into two ids on read.
     */
    private static final String USER_ID_SPLIT = ",";

    private final Account mAccount;
    private String conversationId;
    private YWConversationType conversationType = YWConversationType.P2P;
    /** False for a row whose stored type this kit does not know. */
    private boolean supported = true;
    private int conversationSubType;
    private String conversationName;
    private String[] userIds;
    private String content;
    private String latestAuthorId;
    private String latestAuthorName;
    private YWMessage lastestMessage;
    /** The latest message's time in seconds. */
    private long messageTime;
    private long latestOpTime;
    private int unreadCount;
    private int localUnreadCount;
    private long msgReadTimeStamp;
    private long setTopTime;
    private ConversationDraft conversationDraft;
    private String extraData;
    private String extraData1;
    private String extraData2;

    /**
     * Kit listeners live in a copy-on-write set, so notifyUnreadChange can loop over them while
     * one is added or removed.
     */
    private final Set<IUnreadCountChangeListener> mUnreadCountChangeListeners = new CopyOnWriteArraySet<IUnreadCountChangeListener>();
    /**
     * A plain HashSet that callers reach through getConversationUnreadChangeListeners and change
     * directly; notifyUnreadChange loops over a copy of it.
     */
    private final Set<IYWConversationUnreadChangeListener> mConversationUnreadChangeListeners = new HashSet<IYWConversationUnreadChangeListener>();

    public ConversationModel(String conversationId, Account account) {
        this.conversationId = conversationId;
        mAccount = account;
    }

    /**
     * Reads a stored row; each helper below returns 0 or null for a column the cursor lacks, so an
     * older or partial row still loads.
     */
    public ConversationModel(Cursor cursor, Account account) {
        mAccount = account;
        conversationId = getString(cursor, "conversationId");
        int type = getInt(cursor, "conversationType");
        conversationType = YWConversationType.valueOf(type);
        // If valueOf maps an unknown stored number to some other type, the two values differ and
        // the row is marked unsupported, while conversationType still holds the mapped type.
        supported = conversationType.getValue() == type;
        conversationSubType = getInt(cursor, "conversationSubType");
        conversationName = getString(cursor, "conversationName");
        String ids = getString(cursor, "userIds");
        // An empty or null column gives null rather than a one-element array holding "".
        userIds = TextUtils.isEmpty(ids) ? null : ids.split(USER_ID_SPLIT);
        content = getString(cursor, "content");
        latestAuthorId = getString(cursor, "latestAuthorId");
        latestAuthorName = getString(cursor, "latestAuthorName");
        messageTime = getLong(cursor, "messageTime");
        latestOpTime = getLong(cursor, "latestOpTime");
        unreadCount = getInt(cursor, "unreadCount");
        localUnreadCount = getInt(cursor, "localUnreadCount");
        msgReadTimeStamp = getLong(cursor, "msgReadTimeStamp");
        setTopTime = getLong(cursor, "top");
        String draft = getString(cursor, "draft");
        // A draft object is made only for non-empty text, so getConversationDraft is null when
        // there is no draft.
        if (!TextUtils.isEmpty(draft)) {
            conversationDraft = new ConversationDraft(draft);
        }
        extraData = getString(cursor, "extraData");
        extraData1 = getString(cursor, "extraData1");
        extraData2 = getString(cursor, "extraData2");
    }

    /**
     * Writes the same columns the cursor constructor reads. A null type is stored as 0, a null
     * user list as SQL NULL, and a draft as its content text.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("conversationId", conversationId);
        values.put("conversationType", conversationType == null ? 0 : conversationType.getValue());
        values.put("conversationSubType", conversationSubType);
        values.put("conversationName", conversationName);
        values.put("userIds", userIds == null ? null : TextUtils.join(USER_ID_SPLIT, userIds));
        values.put("content", content);
        values.put("latestAuthorId", latestAuthorId);
        values.put("latestAuthorName", latestAuthorName);
        values.put("messageTime", messageTime);
        values.put("latestOpTime", latestOpTime);
        values.put("unreadCount", unreadCount);
        values.put("localUnreadCount", localUnreadCount);
        values.put("msgReadTimeStamp", msgReadTimeStamp);
        values.put("top", setTopTime);
        values.put("draft", conversationDraft == null ? null : conversationDraft.getContent());
        values.put("extraData", extraData);
        values.put("extraData1", extraData1);
        values.put("extraData2", extraData2);
        return values;
    }

    /** Whether this kit knows the row's conversation type. */
    public boolean isSupportConversation() {
        return supported;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public YWConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(YWConversationType conversationType) {
        this.conversationType = conversationType;
        // Setting a null type marks the conversation unsupported; any non-null type marks it
        // supported.
        supported = conversationType != null;
    }

    public void setConversationSubType(int conversationSubType) {
        this.conversationSubType = conversationSubType;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    /** The long ids of the contacts in the conversation. */
    public String[] getContactLids() {
        // Returns the same array as getUserIds, not a copy.
        return userIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLatestAuthorId() {
        return latestAuthorId;
    }

    public void setLatestAuthorId(String latestAuthorId) {
        this.latestAuthorId = latestAuthorId;
    }

    public String getLatestAuthorName() {
        return latestAuthorName;
    }

    public void setLatestAuthorName(String latestAuthorName) {
        this.latestAuthorName = latestAuthorName;
    }

    public YWMessage getLastestMessage() {
        return lastestMessage;
    }

    public void setLastestMessage(YWMessage lastestMessage) {
        this.lastestMessage = lastestMessage;
    }

    /** The latest message's time in seconds. */
    public long getLatestTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /** The time of the latest message held, else of the row, in seconds. */
    public long getLatestMsgTime() {
        // Prefers the held message's time, so the value follows a newer message before the row's
        // messageTime is updated.
        return lastestMessage != null ? lastestMessage.getTime() : messageTime;
    }

    public long getLatestOpTime() {
        return latestOpTime;
    }

    public void setLatestOpTime(long latestOpTime) {
        this.latestOpTime = latestOpTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Listeners hear only of a real change: 3 to 0 calls them with (3, 0), while 0 to 0 stays
     * silent.
     */
    public void setUnReadCount(int count) {
        int pre = unreadCount;
        unreadCount = count;
        if (pre != count) {
            notifyUnreadChange(pre, count);
        }
    }

    public int getLocalUnreadCount() {
        return localUnreadCount;
    }

    /**
     * Uses the same notification as setUnReadCount, so a listener cannot tell which of the two
     * counts changed.
     */
    public void setLocalUnreadCount(int count) {
        int pre = localUnreadCount;
        localUnreadCount = count;
        if (pre != count) {
            notifyUnreadChange(pre, count);
        }
    }

    public long getMsgReadTimeStamp() {
        return msgReadTimeStamp;
    }

    public void setMsgReadTimeStamp(long msgReadTimeStamp) {
        this.msgReadTimeStamp = msgReadTimeStamp;
    }

    public long getSetTopTime() {
        return setTopTime;
    }

    public void setSetTopTime(long setTopTime) {
        this.setTopTime = setTopTime;
    }

    public boolean isTop() {
        // Only a positive top time counts as pinned; 0 or a negative time does not.
        return setTopTime > 0;
    }

    public ConversationDraft getConversationDraft() {
        return conversationDraft;
    }

    public void setConversationDraft(ConversationDraft conversationDraft) {
        this.conversationDraft = conversationDraft;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setExtraData1(String extraData1) {
        this.extraData1 = extraData1;
    }

    public void setExtraData2(String extraData2) {
        this.extraData2 = extraData2;
    }

    public void addUnreadCountChangeListener(IUnreadCountChangeListener listener) {
        mUnreadCountChangeListeners.add(listener);
    }

    public void removeUnreadCountChangeListeners(IUnreadCountChangeListener listener) {
        mUnreadCountChangeListeners.remove(listener);
    }

    /**
     * Returns the live set, so callers register and remove public listeners by changing it
     * directly.
     */
    public Set<IYWConversationUnreadChangeListener> getConversationUnreadChangeListeners() {
        return mConversationUnreadChangeListeners;
    }

    private void notifyUnreadChange(int pre, int curr) {
        for (IUnreadCountChangeListener listener : mUnreadCountChangeListeners) {
            listener.onUnreadCountChange(pre, curr);
        }
        // Looping over a copy lets a listener remove itself during the callback without the
        // HashSet throwing ConcurrentModificationException.
        for (IYWConversationUnreadChangeListener listener : new HashSet<IYWConversationUnreadChangeListener>(
                mConversationUnreadChangeListeners)) {
            listener.onUnreadChange();
        }
    }

    /**
     * getColumnIndex gives -1 for a missing column; that and an SQL NULL both read as 0.
     */
    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /**
     * A missing column reads as null.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
