/*
 * Holds three counters (score, comment and label), each paired with a list of avatar strings,
 * behind plain getters and setters. Nothing checks the values, and the lists are stored and
 * returned as the same references the caller passes in.
 */
package com.alibaba.android.luffy.biz.account.model;

import java.util.List;

public class ImpressionBean {
    /**
     * Counts are set on their own. Nothing here keeps a count equal to the size of its avatar
     * list.
     */
    private int scoreCount;
    private int commentCount;
    private int labelCount;

    /**
     * Lists stay null until a setter is called, so readers must handle null as well as empty.
     */
    private List<String> scoreAvatarList;
    private List<String> commentAvatarList;
    private List<String> labelAvatarList;

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public List<String> getCommentAvatarList() {
        return commentAvatarList;
    }

    public void setCommentAvatarList(List<String> commentAvatarList) {
        this.commentAvatarList = commentAvatarList;
    }

    public List<String> getLabelAvatarList() {
        return labelAvatarList;
    }

    public void setLabelAvatarList(List<String> labelAvatarList) {
        this.labelAvatarList = labelAvatarList;
    }

    public List<String> getScoreAvatarList() {
        return scoreAvatarList;
    }

    public void setScoreAvatarList(List<String> scoreAvatarList) {
        this.scoreAvatarList = scoreAvatarList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

}
