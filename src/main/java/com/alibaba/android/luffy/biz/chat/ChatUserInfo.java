/*
 * Mutable holder for a chat user's numeric uid, display name, message type and avatar string, set
 * and read through plain getters and setters.
 */
package com.alibaba.android.luffy.biz.chat;

public class ChatUserInfo {
    /**
     * Defaults to 0 until setUid is called; the three string fields stay null until set.
     */
    private long uid;
    private String name;
    private String msgType;
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public long getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
