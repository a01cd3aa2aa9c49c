/*
 * Holds the result of matching a face against star photos: the matched star's id, name and avatar,
 * a double score, a show flag and a list of FaceSearchStarResult entries. Each field has only a
 * plain getter and setter.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class FaceSearchStarBean implements Serializable {

    /**
     * 匹配到的明星照片分数
     */
    private double score;
    /**
     * 是否显示
     */
    private boolean show;
    /**
     * 匹配到的明星头像
     */
    private String starAvatar;
    /**
     * 榜单
     */
    private List<FaceSearchStarResult> starFacePersonalResults;
    /**
     * 匹配到的明星ID
     */
    private long starId;
    /**
     * 匹配到的明星名字
     */
    private String starName;

    /**
     * score is a double that starts at 0.0, and no range is enforced here.
     */
    public double getScore() {
        return score;
    }

    public String getStarAvatar() {
        return starAvatar;
    }

    public List<FaceSearchStarResult> getStarFacePersonalResults() {
        return starFacePersonalResults;
    }

    public long getStarId() {
        return starId;
    }

    public String getStarName() {
        return starName;
    }

    /**
     * Returns false for a bean built without a call to setShow.
     */
    public boolean isShow() {
        return show;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setStarAvatar(String starAvatar) {
        this.starAvatar = starAvatar;
    }

    /**
     * Stores the list reference without copying it.
     */
    public void setStarFacePersonalResults(List<FaceSearchStarResult> starFacePersonalResults) {
        this.starFacePersonalResults = starFacePersonalResults;
    }

    public void setStarId(long starId) {
        this.starId = starId;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }
}
