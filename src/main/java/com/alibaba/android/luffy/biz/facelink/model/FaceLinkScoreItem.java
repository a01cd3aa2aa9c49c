/*
 * Mutable holder for one entry of FaceLinkScorePage: a score id plus the sender's id, name and
 * avatar. Only plain getters and setters, no validation; ids default to 0 and strings to null
 * until set.
 */
package com.alibaba.android.luffy.biz.facelink.model;

public class FaceLinkScoreItem {
    private long scoreId;
    private long senderId;
    private String senderName;
    private String senderAvatar;

    public long getScoreId() {
        return scoreId;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setScoreId(long scoreId) {
        this.scoreId = scoreId;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
