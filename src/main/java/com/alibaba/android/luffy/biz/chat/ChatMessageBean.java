/*
 * Mutable holder for one chat message's sender id, avatar, name, type and message type; setters
 * store values unchecked and getters return them as stored.
 */
package com.alibaba.android.luffy.biz.chat;

public class ChatMessageBean {

    /**
     * Six one-letter string codes; nothing in this class ties them to msgType or checks a set
     * value against them.
     */
    public static final String MSG_TYPE_F = "f";
    public static final String MSG_TYPE_I = "i";
    public static final String MSG_TYPE_C = "c";
    public static final String MSG_TYPE_L = "l";
    public static final String MSG_TYPE_D = "d";
    public static final String MSG_TYPE_S = "s";
    private long uId;
    private String avatar;
    private String name;
    private String type;
    private String msgType;

    public String getAvatar() {
        return avatar;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The accessor names keep the field's lower-case u (getuId/setuId) rather than getUId.
     */
    public long getuId() {
        return uId;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setuId(long uId) {
        this.uId = uId;
    }
}
