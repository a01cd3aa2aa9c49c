/*
 * Holds a minimal user record, a long uid, a name, an avatar string and an int totalScore, as a
 * Serializable bean whose accessors read and write fields directly.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class SimpleUserBean implements Serializable {
    /**
     * uid is a long here, while SmartAlbumBean keeps uid as a String, so moving it between the two
     * needs an explicit conversion.
     */
    private long uid;
    private String name;
    private String avatar;
    private int totalScore;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public long getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
