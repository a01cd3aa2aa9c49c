/*
 * Serializable value holder for one comment: every getter returns its field and every setter
 * overwrites it with no validation, so unset numbers read 0 and unset references read null.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a face; secret "s" marks a private one.
 */
public class FaceCommentBean implements Serializable {
    private long commentId;
    private String content;
    /**
     * The Date object is stored and returned as is, not copied, so changing it elsewhere also
     * changes this comment's time.
     */
    private Date gmtCreate;
    /**
     * Kept as a raw string; nothing in this class checks it against the private marker.
     */
    private String secret;
    private String senderAvatar;
    /**
     * Sender id as a long; 0 when unset.
     */
    private long senderId;
    private String senderName;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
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

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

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
}
