/*
 * Serializable holder for one comment with a plain getter and setter per field; nothing is
 * validated or derived, so unset ids read 0 and references read null.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a post.
 */
public class CommentBean implements Serializable {
    private long commentId;
    private String content;
    /**
     * The creation Date is kept by reference; changing that object elsewhere changes this
     * comment's time too.
     */
    private Date gmtCreate;
    private String senderAvatar;
    /**
     * Numeric sender id; senderName and senderAvatar are stored separately and are not looked up
     * from it.
     */
    private long senderId;
    private String senderName;
    /**
     * state is a free string; this class defines no allowed values and no transitions.
     */
    private String state;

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
