/*
 * Realm-stored summary of one conversation entry: who it is with, the latest message's ids, time,
 * content and send state, the unread count, and draft and group flags. Every public getter and
 * setter goes through a realmGet$ or realmSet$ accessor, and those accessors read and write the
 * plain fields. A subclass that overrides the accessors therefore serves all public access. The
 * live conversation object sits beside the stored fields but is kept out of storage. Equality
 * rests on the message ids, not on the userId primary key.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.MessageContentBeanRealmProxyInterface;

import java.io.Serializable;

/**
 * Each stored field has one realmGet$/realmSet$ pair below; conversation has none and is reached
 * only through its plain getter and setter.
 */
public class MessageContentBean extends RealmObject implements Serializable ,MessageContentBeanRealmProxyInterface {

    @Ignore
    private Object conversation;

    /**
     * 会话状态
     */
    private int cvsStatus;

    /**
     * userId
     */
    @PrimaryKey
    private String userId;

    /**
     * 消息发送的时间
     */
    private long sendTime;

    /**
     * 用户的AppKey
     */
    private String userAppKey;

    /**
     * 用户的名称
     */
    private String userName;

    /**
     * openId
     */
    private long openId;

    /**
     * 用户头像
     */
    private String avatarPath;

    /**
     * 会话的id
     */
    private String conversationId;

    /**
     * 会话的类型
     */
    private int conversationType;


    /**
     * 是否开启消息通知
     */
    private boolean isNotificationEnabled;

    /**
     * 消息是否是群消息
     */
    private boolean isTribeMsg;

    /**
     * 媒体的类型
     */
    private int subType;

    /**
     * 消息发送的状态
     */
    private int hasSend;

    /**
     * 消息的ID
     */
    private long msgId;

    /**
     * 消息本地ID
     */
    private String msgLocalId;


    /**
     * 消息的内容
     */
    private String content;


    /**
     * 未读消息数
     */
    private int unreadCount;

    /**
     * 是否设置草稿，默认是没有的
     */
    private boolean isDraft;

    /**
     * @消息类型
     */
    private int atMsgType;

    /**
     * 群Id
     */
    private long tribeId;


    /**
     * Builds an entry with cvsStatus 0; every other field keeps its Java default of 0, false or
     * null.
     */
    public MessageContentBean() {
        // Only a RealmObjectProxy subclass passes this check; its object context is injected
        // before the accessor call below, which such a subclass may override.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Set through the accessor rather than the field, so that a subclass overriding
        // realmSet$cvsStatus receives the write.
        realmSet$cvsStatus(0);
    }

    /**
     * Two entries are equal when the other's msgId is positive and matches this one, or else when
     * the other's msgLocalId is non-empty and matches. Example: msgIds 7 and 7 are equal whatever
     * their local ids; msgIds 0 and 0 with local ids "a" and "a" are equal; msgIds 3 and 4 with
     * local ids "a" and "a" are still equal through the second check. userId and every other field
     * play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }

        if (!(o instanceof MessageContentBean)) {
            return false;
        }
        MessageContentBean other = (MessageContentBean) o;
        // A msgId of 0 on the other entry never matches here, so two entries without a msgId fall
        // through to the local id check.
        if (other.getMsgId() > 0
                && other.getMsgId() == getMsgId()) {
            return true;
        }
        // isEmpty keeps equals from being called on a null local id of the other entry; a null
        // local id on this entry just makes equals return false.
        if (!TextUtils.isEmpty(other.getMsgLocalId())
                && other.getMsgLocalId().equals(getMsgLocalId())) {
            return true;
        }
        // Reached when neither id matches, including when both entries have msgId 0 and empty
        // local ids.
        return false;
    }

    public int getAtMsgType() {
        return realmGet$atMsgType();
    }

    public String getAvatarPath() {
        return realmGet$avatarPath();
    }

    public String getContent() {
        return realmGet$content();
    }

    /**
     * Returns the ignored field directly because it has no realmGet$ accessor.
     */
    public Object getConversation() {
        return conversation   ;
    }

    public String getConversationId() {
        return realmGet$conversationId();
    }

    public int getConversationType() {
        return realmGet$conversationType();
    }

    public int getCvsStatus() {
        return realmGet$cvsStatus();
    }

    public int getHasSend() {
        return realmGet$hasSend();
    }

    public long getMsgId() {
        return realmGet$msgId();
    }

    public String getMsgLocalId() {
        return realmGet$msgLocalId();
    }

    public long getOpenId() {
        return realmGet$openId();
    }

    public long getSendTime() {
        return realmGet$sendTime();
    }

    public int getSubType() {
        return realmGet$subType();
    }

    public long getTribeId() {
        return realmGet$tribeId();
    }

    public int getUnreadCount() {
        return realmGet$unreadCount();
    }

    public String getUserAppKey() {
        return realmGet$userAppKey();
    }

    /**
     * userId is the Realm primary key, so Realm holds at most one stored entry per userId value,
     * even though equals compares message ids instead.
     */
    public String getUserId() {
        return realmGet$userId();
    }

    public String getUserName() {
        return realmGet$userName();
    }

    public boolean isDraft() {
        return realmGet$isDraft();
    }

    public boolean isNotificationEnabled() {
        return realmGet$isNotificationEnabled();
    }

    public boolean isTribeMsg() {
        return realmGet$isTribeMsg();
    }

    /**
     * Returns the same value for every entry, since two entries can be equal through msgId alone
     * or through local ID alone, so no field is shared by all equal entries.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public void setAtMsgType(int atMsgType) {
        realmSet$atMsgType(atMsgType);
    }

    public void setAvatarPath(String avatarPath) {
        realmSet$avatarPath(avatarPath);
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public void setConversation(Object conversation) {
        this.conversation = conversation;
    }

    public void setConversationId(String conversationId) {
        realmSet$conversationId(conversationId);
    }

    public void setConversationType(int conversationType) {
        realmSet$conversationType(conversationType);
    }

    public void setCvsStatus(int cvsStatus) {
        realmSet$cvsStatus(cvsStatus);
    }

    /**
     * Writes isDraft; the public names drop the is prefix, while the accessor keeps it.
     */
    public void setDraft(boolean draft) {
        realmSet$isDraft(draft);
    }

    public void setMsgId(long msgId) {
        realmSet$msgId(msgId);
    }

    public void setMsgLocalId(String msgLocalId) {
        realmSet$msgLocalId(msgLocalId);
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        realmSet$isNotificationEnabled(notificationEnabled);
    }

    public void setOpenId(long openId) {
        realmSet$openId(openId);
    }

    /**
     * Named setSendState but writes hasSend, which getHasSend reads back.
     */
    public void setSendState(int hasSend) {
        realmSet$hasSend(hasSend);
    }

    public void setSendTime(long sendTime) {
        realmSet$sendTime(sendTime);
    }

    public void setSubType(int subType) {
        realmSet$subType(subType);
    }

    public void setTribeId(long tribeId) {
        realmSet$tribeId(tribeId);
    }

    public void setTribeMsg(boolean tribeMsg) {
        realmSet$isTribeMsg(tribeMsg);
    }

    public void setUnreadCount(int unreadCount) {
        realmSet$unreadCount(unreadCount);
    }

    public void setUserAppKey(String userAppKey) {
        realmSet$userAppKey(userAppKey);
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public void setUserName(String userName) {
        realmSet$userName(userName);
    }

    /**
     * The realmGet$ methods from here on return the plain fields and are what every public getter
     * above calls, so overriding them changes what those getters return.
     */
    @Override
    public int realmGet$atMsgType() {
        return atMsgType;
    }

    @Override
    public String realmGet$avatarPath() {
        return avatarPath;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public String realmGet$conversationId() {
        return conversationId;
    }

    @Override
    public int realmGet$conversationType() {
        return conversationType;
    }

    @Override
    public int realmGet$cvsStatus() {
        return cvsStatus;
    }

    @Override
    public int realmGet$hasSend() {
        return hasSend;
    }

    @Override
    public boolean realmGet$isDraft() {
        return isDraft;
    }

    @Override
    public boolean realmGet$isNotificationEnabled() {
        return isNotificationEnabled;
    }

    @Override
    public boolean realmGet$isTribeMsg() {
        return isTribeMsg;
    }

    @Override
    public long realmGet$msgId() {
        return msgId;
    }

    @Override
    public String realmGet$msgLocalId() {
        return msgLocalId;
    }

    @Override
    public long realmGet$openId() {
        return openId;
    }

    @Override
    public long realmGet$sendTime() {
        return sendTime;
    }

    @Override
    public int realmGet$subType() {
        return subType;
    }

    @Override
    public long realmGet$tribeId() {
        return tribeId;
    }

    @Override
    public int realmGet$unreadCount() {
        return unreadCount;
    }

    @Override
    public String realmGet$userAppKey() {
        return userAppKey;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    /**
     * The realmSet$ methods only assign the field: null strings and negative counts are stored as
     * given.
     */
    @Override
    public void realmSet$atMsgType(int atMsgType) {
        this.atMsgType = atMsgType;
    }

    @Override
    public void realmSet$avatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$conversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void realmSet$conversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public void realmSet$cvsStatus(int cvsStatus) {
        this.cvsStatus = cvsStatus;
    }

    @Override
    public void realmSet$hasSend(int hasSend) {
        this.hasSend = hasSend;
    }

    @Override
    public void realmSet$isDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    @Override
    public void realmSet$isNotificationEnabled(boolean isNotificationEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;
    }

    @Override
    public void realmSet$isTribeMsg(boolean isTribeMsg) {
        this.isTribeMsg = isTribeMsg;
    }

    @Override
    public void realmSet$msgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public void realmSet$msgLocalId(String msgLocalId) {
        this.msgLocalId = msgLocalId;
    }

    @Override
    public void realmSet$openId(long openId) {
        this.openId = openId;
    }

    @Override
    public void realmSet$sendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public void realmSet$subType(int subType) {
        this.subType = subType;
    }

    @Override
    public void realmSet$tribeId(long tribeId) {
        this.tribeId = tribeId;
    }

    @Override
    public void realmSet$unreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void realmSet$userAppKey(String userAppKey) {
        this.userAppKey = userAppKey;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
