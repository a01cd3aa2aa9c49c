/*
 * Serializable entry in a star face ranking: a user id, name and avatar, a star's name and
 * picture, a score, and an AOI id and name. It carries no ordering logic of its own.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class SubStarFaceRankContent implements Serializable {
    private long uid;
    private String starPic;
    private String starName;
    private String name;
    private String avatar;
    /**
     * A double that reads 0.0 when absent.
     */
    private double score;
    private String aoiName;
    private String aoiId;

    public String getAoiId() {
        return aoiId;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getStarName() {
        return starName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    public String getStarPic() {
        return starPic;
    }

    public void setStarPic(String starPic) {
        this.starPic = starPic;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
