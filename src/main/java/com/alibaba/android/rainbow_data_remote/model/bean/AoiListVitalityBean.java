/*
 * One entry in an area's activity ranking: the user, the area, the user's rank and total score
 * with their day-over-day changes, and a nested AoiUserVitalityBean holding the score breakdown.
 * AoiVitalityListVO builds a list of these from the "list" key of a ranking page.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class AoiListVitalityBean implements Serializable{
    /**
     * 用户id
     */
    private long uid;
    /**
     * 用户昵称
     */
    private String name;
    /**
     * 用户头像
     */
    private String avatar;
    /**
     * aoiId
     */
    private String aoiId;
    /**
     * aoi名称
     */
    private String aoiName;
    /**
     * 活跃度详情
     */
    private AoiUserVitalityBean scoreDetail;
    /**
     * 活跃度排名
     */
    private long rank;
    /**
     * 相较于昨日的排名变化，向上为正，向下变化为负
     */
    private long rankDelta;
    /**
     * 此人活跃度总分
     */
    private long totalScore;
    /**
     * 相较于昨日的分数变化，增加为正，减少为负
     */
    private long totalScoreDelta;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public long getRank() {
        return rank;
    }

    /**
     * Example of the sign rule: a user at rank 5 yesterday and rank 2 today has moved up three
     * places, so the value is 3; a fall from 2 to 5 gives -3.
     */
    public long getRankDelta() {
        return rankDelta;
    }

    /**
     * Both this bean and its scoreDetail carry rank and score fields; each is set on its own and
     * nothing here keeps them equal. Null until setScoreDetail is called.
     */
    public AoiUserVitalityBean getScoreDetail() {
        return scoreDetail;
    }

    public long getTotalScore() {
        return totalScore;
    }

    /**
     * Example: a total of 120 yesterday and 150 today gives 30; a drop to 100 would give -20.
     */
    public long getTotalScoreDelta() {
        return totalScoreDelta;
    }

    public long getUid() {
        return uid;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setRankDelta(long rankDelta) {
        this.rankDelta = rankDelta;
    }

    public void setScoreDetail(AoiUserVitalityBean scoreDetail) {
        this.scoreDetail = scoreDetail;
    }

    public void setTotalScore(long totalScore) {
        this.totalScore = totalScore;
    }

    public void setTotalScoreDelta(long totalScoreDelta) {
        this.totalScoreDelta = totalScoreDelta;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // scoreDetail is printed through its own toString, so the text includes the full
        // breakdown, or "null" when unset.
        return "AoiListVitalityBean{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", aoiId='" + aoiId + '\'' +
                ", aoiName='" + aoiName + '\'' +
                ", scoreDetail=" + scoreDetail +
                ", rank=" + rank +
                ", rankDelta=" + rankDelta +
                ", totalScore=" + totalScore +
                ", totalScoreDelta=" + totalScoreDelta +
                '}';
    }
}
