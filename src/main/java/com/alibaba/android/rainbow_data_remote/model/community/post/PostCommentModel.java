/*
 * Holds one comment on a post as a serializable bean: its text, sender, score, where it came from,
 * and a nested page of replies. Equality and hashing both read only commentId, so two instances
 * with the same id but different text or replies count as the same entry in sets, maps and list
 * lookups.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class PostCommentModel implements Serializable {
    public static final int COME_FROM_REAL = 0; // 来源:真实出行
    public static final int COME_FROM_DING_CIRCLE = 1; // 来源:叮叮圈动态
    /**
     * inPrivate is a String, so compare it with this constant using equals; == would test
     * identity, not content.
     */
    public static final String IN_PRIVATE = "1";

    private String content;
    private long gmtCreate;
    private long commentId;
    private long postId;
    private long score;//评分
    private long parentCommentId;
    private long replyToId;//回复成员id
    private String senderName;
    private String senderAvatar;
    private long senderId;
    /**
     * Meant to hold COME_FROM_REAL or COME_FROM_DING_CIRCLE, but the setter accepts any int and
     * does not check it.
     */
    private int comeFrom; //评论 ：0（真实出行） , 1（叮叮圈动态）
    private String inPrivate;


    private boolean isSubComment; //用来标示是否是子楼层
    /**
     * Stays null until setSubComments is called. Nothing here fills it from the comment's own
     * fields.
     */
    private PostMultiLevelCommentModel subComments; //子楼层列表
    // 分页
    private long nextPage;
    private boolean hasNextPage;

    private boolean scored;//是否已评分

    /**
     * Only commentId decides equality. A null argument fails the instanceof test and returns
     * false. An instance of a subclass with the same id also compares equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this){
            return true;
        }else if (!(obj instanceof PostCommentModel)) {
            return false;
        } else {
            PostCommentModel model = (PostCommentModel) obj;
            return commentId == model.commentId;
        }
    }

    public int getComeFrom() {
        return comeFrom;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public String getInPrivate() {
        return inPrivate;
    }

    public boolean getIsSubComment() {
        return isSubComment;
    }

    public long getNextPage() {
        return nextPage;
    }

    public long getParentCommentId() {
        return parentCommentId;
    }

    public long getPostId() {
        return postId;
    }

    public long getReplyToId() {
        return replyToId;
    }

    public long getScore() {
        return score;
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

    public PostMultiLevelCommentModel getSubComments() {
        return subComments;
    }

    /**
     * Long.hashCode XORs the high and low 32 bits of the id, so id 5 hashes to 5. Because it reads
     * the same single field as equals, equal comments always hash alike.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(commentId).hashCode();
    }

    public boolean isScored() {
        return scored;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setInPrivate(String inPrivate) {
        this.inPrivate = inPrivate;
    }

    public void setIsSubComment(boolean isSubComment) {
        this.isSubComment = isSubComment;
    }

    public void setNextPage(long nextPage) {
        this.nextPage = nextPage;
    }

    public void setParentCommentId(long parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setReplyToId(long replyToId) {
        this.replyToId = replyToId;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setScored(boolean scored) {
        this.scored = scored;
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

    public void setSubComments(PostMultiLevelCommentModel subComments) {
        this.subComments = subComments;
    }
}
