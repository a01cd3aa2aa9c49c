/*
 * Serializable value for one send target, either a person or a tribe as flagged by tribe. It holds
 * ids, an avatar, a nickname, a pinyin spelling used for sorting, and a status. Equality rests
 * only on id and openId, and hashCode is derived from the same two fields so equal beans hash
 * alike.
 */
package com.alibaba.android.luffy.biz.sendedit.bean;

import java.io.Serializable;

public class SendContactBean implements Serializable {

    /**
     * Shared preset tribe entry filled in by the static block below. The instance is public and
     * has setters, so a change made through it affects every user. Its pinyin starts with "T", so
     * the pinyin comparator and index place it under T.
     */
    public static final SendContactBean VOTE_TRIBE_BEAN = new SendContactBean();

    static {
        VOTE_TRIBE_BEAN.id = 3312721355L;
        VOTE_TRIBE_BEAN.openId = 3312721355L;
        VOTE_TRIBE_BEAN.avatar = "https://images.example/20190328/b9663064-0914-4222-af83-91f363599c00.png";
        VOTE_TRIBE_BEAN.nickName = "Top/Good/Bad Case投稿机";
        VOTE_TRIBE_BEAN.tribe = true;
        VOTE_TRIBE_BEAN.namePinyin = "Top/Good/Bad";
    }

    private long id;
    private long openId;
    private String avatar;
    private String nickName;
    private boolean tribe;
    private String namePinyin;

    private int status;

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(!(obj instanceof SendContactBean)) return false;
        SendContactBean bean = (SendContactBean) obj;
        // Avatar, names, tribe flag and status are ignored, so two beans with the same ids match
        // even when their display data differ.
        return (id == bean.id && openId == bean.openId);
    }

    public String getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public String getNickName() {
        return nickName;
    }

    public long getOpenId() {
        return openId;
    }

    public int getStatus() { return status; }

    @Override
    public int hashCode() {
        // Builds a string of id's decimal digits followed by openId's and hashes it; for example,
        // id 5 and openId 7 hash the string "57".
        return ("" + id + openId).hashCode();
    }

    public boolean isTribe() {
        return tribe;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(long openId) {
        this.openId = openId;
    }

    public void setStatus(int status) { this.status = status; }

    public void setTribe(boolean tribe) {
        this.tribe = tribe;
    }

    @Override
    public String toString() {
        return "SendContactBean{" +
                "id=" + id +
                ", openId=" + openId +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", isTribe=" + tribe +
                ", namePinyin='" + namePinyin + '\'' +
                ", status=" + status +
                '}';
    }
}
