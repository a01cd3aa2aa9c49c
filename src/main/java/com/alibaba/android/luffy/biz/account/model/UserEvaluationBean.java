/*
 * Plain holder for three groups of evaluation data (comments, labels and scores), each made of an
 * int count and a list of avatar strings. The label group also carries a list of Boolean disclose
 * flags.
 */
package com.alibaba.android.luffy.biz.account.model;

import java.util.List;

/**
 * Setters store the given list reference as is, and getters return that same reference. Changes a
 * caller makes to a returned list therefore change this bean's contents.
 */
public class UserEvaluationBean {
    private int commentCount;
    private List<String> commentAvatarList;
    private int labelCount;
    /**
     * Nothing in this class ties the size of this list to labelAvatarList or to labelCount;
     * callers that index them together must check the sizes themselves.
     */
    private List<Boolean> labelDiscloseList;
    private List<String> labelAvatarList;
    private int scoreCount;
    private List<String> scoreAvatarList;

    public List<String> getCommentAvatarList() {
        return commentAvatarList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<String> getLabelAvatarList() {
        return labelAvatarList;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public List<Boolean> getLabelDiscloseList() {
        return labelDiscloseList;
    }

    public List<String> getScoreAvatarList() {
        return scoreAvatarList;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setCommentAvatarList(List<String> commentAvatarList) {
        this.commentAvatarList = commentAvatarList;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLabelAvatarList(List<String> labelAvatarList) {
        this.labelAvatarList = labelAvatarList;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setLabelDiscloseList(List<Boolean> labelDiscloseList) {
        this.labelDiscloseList = labelDiscloseList;
    }

    public void setScoreAvatarList(List<String> scoreAvatarList) {
        this.scoreAvatarList = scoreAvatarList;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }
}
