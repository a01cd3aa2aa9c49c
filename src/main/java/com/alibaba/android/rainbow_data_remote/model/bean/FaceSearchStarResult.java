/*
 * Serializable result holder with one getter and setter per field and no checks, so unset numbers
 * read 0 and references read null.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A star whose face matches the user's picture, with the similarity score.
 */
public class FaceSearchStarResult implements Serializable {
    /**
     * Stored exactly as received; this class neither bounds nor rounds the score, and an unset
     * score reads 0.0.
     */
    private double score;
    private String starAvatar;
    private long starId;
    private String starName;
    /**
     * userPic and starAvatar are independent strings; neither is derived from the other.
     */
    private String userPic;
    /**
     * The Date is kept by reference, so the caller and this object share one instance.
     */
    private Date createTime;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getStarAvatar() {
        return starAvatar;
    }

    public void setStarAvatar(String starAvatar) {
        this.starAvatar = starAvatar;
    }

    public long getStarId() {
        return starId;
    }

    public void setStarId(long starId) {
        this.starId = starId;
    }

    public String getStarName() {
        return starName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
