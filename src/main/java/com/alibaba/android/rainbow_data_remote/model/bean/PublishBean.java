/*
 * Pairs a long post id with an int score and a score type string in a Serializable bean; each
 * accessor reads or writes one field with no checks, and unset values read as null or 0.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class PublishBean implements Serializable {
    private String scoreType;
    private long postID;
    private int score;

    public long getPostID() {
        return postID;
    }

    public int getScore() {
        return score;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setPostID(long postID) {
        this.postID = postID;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }
}
