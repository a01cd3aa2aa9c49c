/*
 * Keeps one conversation entry as a Realm object: a uid, an avatar, a nickname and a sender time
 * as a long. Public accessors route through realmGet$/realmSet$ methods, which hold the values in
 * the private fields unless a managed Realm proxy overrides them.
 */
package com.alibaba.android.luffy.biz.friends.model;

import io.realm.ConversationBeanRealmProxyInterface;
import io.realm.RealmObject;

public class ConversationBean extends RealmObject implements ConversationBeanRealmProxyInterface{


    private String uid;
    private String avatar;
    private String nickName;
    /**
     * Stored as a raw long; nothing here fixes its unit, and it reads 0 until set.
     */
    private long senderTime;

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    public long getSenderTime() {
        return realmGet$senderTime();
    }

    public void setSenderTime(long senderTime) {
        realmSet$senderTime(senderTime);
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public long realmGet$senderTime() {
        return senderTime;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$senderTime(long senderTime) {
        this.senderTime = senderTime;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }
}
