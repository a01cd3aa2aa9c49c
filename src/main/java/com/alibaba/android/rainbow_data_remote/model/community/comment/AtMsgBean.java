/*
 * Serializable bean for one @-mention message, which fastjson fills when AtMsgSeeByPageVO decodes
 * a page. It pairs the mention type with both the comment side (id, sender id, name, avatar) and
 * the post side (id, sender id, name, avatar). It also holds content, a cover image URL and a
 * creation time.
 */
package com.alibaba.android.rainbow_data_remote.model.community.comment;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条@信息
 */

public class AtMsgBean implements Serializable{

    /**
     * Holds a code that TYPE_POST and TYPE_COMMENT name; fastjson stores whatever string the reply
     * sends, so other values can appear.
     */
    private String atType;//   at的类型
    private String commentId;
    private String commentSenderId;//    评论者id
    private String commentSenderName;
    private String commentSenderAvatar;
    private String content;//    at的业务内容
    private String coverUrl;//   at的业务相关头图

    /**
     * Type code for a mention made in a post; compare it with atType using equals, not ==, since
     * atType is a decoded string.
     */
    public static final String TYPE_POST = "p";//帖子

    /**
     * Type code for a mention made in a comment, checked the same way as TYPE_POST.
     */
    public static final String TYPE_COMMENT = "c";//评论


    public String getAtType() {
        return atType;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentSenderAvatar() {
        return commentSenderAvatar;
    }

    public String getCommentSenderId() {
        return commentSenderId;
    }

    public String getCommentSenderName() {
        return commentSenderName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Creation time as a Date, which fastjson converts from the reply's timestamp or date text; it
     * stays null if absent.
     */
    private Date gmtCreate;//  atmsg创建时间
    /**
     * The post-side id and sender details are strings, whereas CommentMsgBean keeps its ids as
     * long primitives.
     */
    private String postId;
    private String postSenderId;
    private String postSenderName;
    private String postSenderAvatar;

    public String getCoverUrl() {
        return coverUrl;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostSenderAvatar() {
        return postSenderAvatar;
    }

    public String getPostSenderId() {
        return postSenderId;
    }

    public String getPostSenderName() {
        return postSenderName;
    }

    public void setAtType(String atType) {
        this.atType = atType;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentSenderAvatar(String commentSenderAvatar) {
        this.commentSenderAvatar = commentSenderAvatar;
    }

    public void setCommentSenderId(String commentSenderId) {
        this.commentSenderId = commentSenderId;
    }

    public void setCommentSenderName(String commentSenderName) {
        this.commentSenderName = commentSenderName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setPostSenderAvatar(String postSenderAvatar) {
        this.postSenderAvatar = postSenderAvatar;
    }

    public void setPostSenderId(String postSenderId) {
        this.postSenderId = postSenderId;
    }

    public void setPostSenderName(String postSenderName) {
        this.postSenderName = postSenderName;
    }
}
