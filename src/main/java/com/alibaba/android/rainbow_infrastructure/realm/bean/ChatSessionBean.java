/*
 * Stores one chat session as a Realm row keyed by id. The row holds the last message id, the peer
 * openId, a tribe flag, a sender time, an avatar and a nick name. The public getters and setters
 * do no work of their own: they forward to the realmGet$/realmSet$ method for the same field. On
 * an unmanaged bean those methods read and write the Java fields. A Realm proxy subclass can
 * override them, so the same accessors reach the stored row once the object is managed.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.ChatSessionBeanRealmProxyInterface;

public class ChatSessionBean extends RealmObject implements ChatSessionBeanRealmProxyInterface {


    /**
     * id is the primary key, so copying in a second bean with an equal id either fails or replaces
     * the existing row, depending on whether copyToRealm or copyToRealmOrUpdate is used.
     */
    @PrimaryKey
    private long id;
    private long lastMsgId;
    private long openId;
    private boolean isTribe;
    private long senderTime;

    private String avatar;
    private String nickName;

    /**
     * A proxy subclass is linked to its Realm context here, before any field access; a bean made
     * with plain new skips this and stays unmanaged.
     */
    public ChatSessionBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public long getLastMsgId() {
        return realmGet$lastMsgId();
    }

    public void setLastMsgId(long lastMsgId) {
        realmSet$lastMsgId(lastMsgId);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    public long getOpenId() {
        return realmGet$openId();
    }

    public void setOpenId(long openId) {
        realmSet$openId(openId);
    }

    public long getSenderTime() {
        return realmGet$senderTime();
    }

    public void setSenderTime(long senderTime) {
        realmSet$senderTime(senderTime);
    }

    /**
     * The getter is isTribe and the setter is setTribe, but both map to the single isTribe field
     * through its realm accessors.
     */
    public boolean isTribe() {
        return realmGet$isTribe();
    }

    public void setTribe(boolean tribe) {
        realmSet$isTribe(tribe);
    }

    @Override
    public String realmGet$avatar() {
        return this.avatar;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$isTribe() {
        return this.isTribe;
    }

    @Override
    public long realmGet$lastMsgId() {
        return this.lastMsgId;
    }

    @Override
    public String realmGet$nickName() {
        return this.nickName;
    }

    @Override
    public long realmGet$openId() {
        return this.openId;
    }

    @Override
    public long realmGet$senderTime() {
        return this.senderTime;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isTribe(boolean isTribe) {
        this.isTribe = isTribe;
    }

    @Override
    public void realmSet$lastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$openId(long openId) {
        this.openId = openId;
    }

    @Override
    public void realmSet$senderTime(long senderTime) {
        this.senderTime = senderTime;
    }
}
