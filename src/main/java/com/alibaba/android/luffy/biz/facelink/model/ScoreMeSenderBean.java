/*
 * Holder for the id, name and avatar of a user who scored me, with a getter and a setter for each.
 */
package com.alibaba.android.luffy.biz.facelink.model;

/**
 * A user who scored me: id, name and avatar.
 */
public class ScoreMeSenderBean {
    /**
     * Reads 0 until setSenderId is called; the strings stay null until set.
     */
    private long senderId;
    private String senderName;
    private String senderAvatar;

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }
}
