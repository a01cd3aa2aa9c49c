/*
 * Serializable bean for one reply message, decoded by fastjson through its setters from
 * CommentMsgSeeByPageVO's list. It combines the replying user's name, avatar and id with the
 * target's cover image, text, creation time, post and comment ids, a comment type and a user id.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import java.io.Serializable;

/**
 * 一条回复信息
 */

public class CommentMsgBean implements Serializable {



    private String commentSenderAvatar;//  评论者头像
    private String commentSenderName;//     评论者用户昵称
    /**
     * The ids here are long primitives, so a missing id reads as 0 rather than null; AtMsgBean
     * keeps its ids as strings.
     */
    private long commentSenderId;         //评论者id

    private String coverUrl;        //帖子头图
    private String content;          //帖子内容

    /**
     * Creation time as a raw long rather than a Date, in whatever unit the server sends; a missing
     * value leaves 0.
     */
    private long gmtCreate;      //  帖子创建时间
    private long postId;
    private long commentId;
    /**
     * A free-form string; no constants for its values are defined in this class.
     */
    private String commentType;            //评论类型
    /**
     * Per the field note, the current user's id; it is 0 when the reply omits it.
     */
    private long uid;            //当前用户id

    public long getCommentId() {
        return commentId;
    }

    public String getCommentSenderAvatar() {
        return commentSenderAvatar;
    }

    public long getCommentSenderId() {
        return commentSenderId;
    }

    public String getCommentSenderName() {
        return commentSenderName;
    }

    public String getCommentType() {
        return commentType;
    }

    public String getContent() {
        return content;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public long getPostId() {
        return postId;
    }

    public long getUid() {
        return uid;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setCommentSenderAvatar(String commentSenderAvatar) {
        this.commentSenderAvatar = commentSenderAvatar;
    }

    public void setCommentSenderId(long commentSenderId) {
        this.commentSenderId = commentSenderId;
    }

    public void setCommentSenderName(String commentSenderName) {
        this.commentSenderName = commentSenderName;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
