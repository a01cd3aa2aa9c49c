/*
 * A serializable record of one scored reaction on a post: the sender, the target post, and the
 * creation and modification times. The SCORE_TYPE_* codes are numeric strings, so they must be
 * compared with equals, and a differently formatted value such as "01" does not match "1".
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class PostScoreModel implements Serializable{
    /**
     * Seven codes, "0" through "6". SCORE_TYPE_UNLIKE is "0", so an empty or null value is not the
     * same as unlike.
     */
    public static final String SCORE_TYPE_UNLIKE = "0";
    public static final String SCORE_TYPE_LIKE = "1";
    public static final String SCORE_TYPE_LOVE = "2";
    public static final String SCORE_TYPE_COOL = "3";
    public static final String SCORE_TYPE_FACEPALM = "4";
    public static final String SCORE_TYPE_ASTONISHED = "5";
    public static final String SCORE_TYPE_COMFORT = "6";

    private long scoreId;
    private long postId;
    private long senderId;
    private String senderName;
    private String senderAvatar;
    private long gmtModified;
    private long gmtCreate;
    private String mood;
    /**
     * A primitive int, so an absent source reads as 0.
     */
    private int comeFrom;

    public int getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getScoreId() {
        return scoreId;
    }

    public void setScoreId(long scoreId) {
        this.scoreId = scoreId;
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
}
