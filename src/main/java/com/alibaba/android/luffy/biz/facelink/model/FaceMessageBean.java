/*
 * Holder for one face message's sender, time, type and content, with a getter and a setter per
 * field and no checks.
 */
package com.alibaba.android.luffy.biz.facelink.model;

import java.util.Date;

/**
 * One face message: who sent it, when, its type ("c", "r" or "s") and content.
 */
public class FaceMessageBean {
    /**
     * Reads 0 until set, since a primitive long cannot be null.
     */
    private long senderId;
    private String senderName;
    private String senderAvatar;
    /**
     * Stored as given; nothing here limits it to the three type letters.
     */
    private String faceMsgType;
    private String content;
    /**
     * The getter returns this same Date object, so changing that object changes the bean.
     */
    private Date gmtCreate;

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

    public String getFaceMsgType() {
        return faceMsgType;
    }

    public void setFaceMsgType(String faceMsgType) {
        this.faceMsgType = faceMsgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
}
