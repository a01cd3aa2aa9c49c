/*
 * A serializable bean for one notification about a post, filled by setters or by JSON parsing, as
 * PostMsgSeeByPageVO does with PostMsgBean.class. type holds one of the TYPE_* int codes. The id
 * fields refer to the post, the comment and, for replies, the comment being answered. The bean has
 * no logic, so any rule about which fields are set for which type lives in the code that builds or
 * reads it.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class PostMsgBean implements Serializable {
    /**
     * The codes are distinct ints from 1 to 8. An unset type keeps the default 0, which matches
     * none of them, so readers should expect an unknown value.
     */
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_REPLY = 3;
    public static final int TYPE_POST_AT = 4;
    public static final int TYPE_COMMENT_AT = 5;
    public static final int TYPE_COMMENT_LIKE = 6;
    public static final int TYPE_MARK_PLACE = 7;
    public static final int TYPE_STORE_OWNER_NOTIFY = 8;

    private long postId;
    private long senderId;
    private String senderName;
    private String senderAvatar;
    private long commentId;
    private long parentId;
    // 如果type是TYPE_REPLY,replyToId 表示对象的评论id，parentId 表示一级评论id
    private long replyToId;
    private int type;
    private String mood;
    private long gmtCreate;
    /**
     * poi信息
     */
    private String poiId;
    private String aoiId;

    private String coverUrl;
    private String content;
    /**
     * Kept separately from senderId; both are longs that read 0 when absent.
     */
    private long uid;

    /**
     * 是否展示
     */
    private String inPrivate;
    /**
     * 来源
     */
    private int comeFrom;

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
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

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getReplyToId() {
        return replyToId;
    }

    public void setReplyToId(long replyToId) {
        this.replyToId = replyToId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getAoiId() {
        return aoiId;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInPrivate() {
        return inPrivate;
    }

    public void setInPrivate(String inPrivate) {
        this.inPrivate = inPrivate;
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
