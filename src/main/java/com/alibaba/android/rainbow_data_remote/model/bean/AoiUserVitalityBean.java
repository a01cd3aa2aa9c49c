/*
 * Per-user activity breakdown for one area: who the user is, the points earned from posting,
 * check-ins, lighting, comments and likes in each direction, and the rank and total score with
 * their changes since the previous day. The same type is returned by AoiUserVitalityVO and nested
 * as scoreDetail inside each AoiListVitalityBean entry. Point fields are int, while rank, totals
 * and their changes are long.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * Fields are primitives or strings, so an unset count reads as 0 and an unset name or avatar as
 * null.
 */
public class AoiUserVitalityBean implements Serializable {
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
     * 发帖加点数
     */
    private int postUpPoint;
    /**
     * 签到加点数
     */
    private int checkPoint;
    /**
     * 发帖总数
     */
    private int sendPostPoint;
    /**
     * 点亮总数
     */
    private int lightPoint;
    /**
     * 对别人评论加别人得分
     */
    private int commentByPoint;
    /**
     * 别人对本人评论加本人得分
     */
    private int commentToPoint;
    /**
     * 本人对别人点赞加别人得分
     */
    private int scoreToPoint;
    /**
     * 别人对本人点赞加本人得分
     */
    private int scoreByPoint;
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

    public int getCheckPoint() {
        return checkPoint;
    }

    public int getCommentByPoint() {
        return commentByPoint;
    }

    public int getCommentToPoint() {
        return commentToPoint;
    }

    public int getLightPoint() {
        return lightPoint;
    }

    public String getName() {
        return name;
    }

    public int getPostUpPoint() {
        return postUpPoint;
    }

    public long getRank() {
        return rank;
    }

    /**
     * Positive means a rise in standing: rank 5 yesterday and rank 2 today gives 3; rank 2 to rank
     * 5 gives -3.
     */
    public long getRankDelta() {
        return rankDelta;
    }

    /**
     * scoreByPoint and scoreToPoint are kept apart, as are the two comment counters; nothing in
     * this class combines them or adds them into totalScore.
     */
    public int getScoreByPoint() {
        return scoreByPoint;
    }

    public int getScoreToPoint() {
        return scoreToPoint;
    }

    public int getSendPostPoint() {
        return sendPostPoint;
    }

    public long getTotalScore() {
        return totalScore;
    }

    /**
     * Example: a total of 80 yesterday and 95 today gives 15; a fall to 70 gives -10.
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

    /**
     * No setter checks sign or range, so any value, negative included, is stored as given.
     */
    public void setCheckPoint(int checkPoint) {
        this.checkPoint = checkPoint;
    }

    public void setCommentByPoint(int commentByPoint) {
        this.commentByPoint = commentByPoint;
    }

    public void setCommentToPoint(int commentToPoint) {
        this.commentToPoint = commentToPoint;
    }

    public void setLightPoint(int lightPoint) {
        this.lightPoint = lightPoint;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostUpPoint(int postUpPoint) {
        this.postUpPoint = postUpPoint;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setRankDelta(long rankDelta) {
        this.rankDelta = rankDelta;
    }

    public void setScoreByPoint(int scoreByPoint) {
        this.scoreByPoint = scoreByPoint;
    }

    public void setScoreToPoint(int scoreToPoint) {
        this.scoreToPoint = scoreToPoint;
    }

    public void setSendPostPoint(int sendPostPoint) {
        this.sendPostPoint = sendPostPoint;
    }

    /**
     * Set directly; nothing here derives it from the point fields, so keeping it in step with them
     * rests on whoever fills the bean.
     */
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
        // Prints every field in declaration order, so this is the breakdown text seen when
        // AoiListVitalityBean prints its scoreDetail.
        return "AoiUserVitalityBean{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", aoiId='" + aoiId + '\'' +
                ", aoiName='" + aoiName + '\'' +
                ", postUpPoint=" + postUpPoint +
                ", checkPoint=" + checkPoint +
                ", sendPostPoint=" + sendPostPoint +
                ", lightPoint=" + lightPoint +
                ", commentByPoint=" + commentByPoint +
                ", commentToPoint=" + commentToPoint +
                ", scoreToPoint=" + scoreToPoint +
                ", scoreByPoint=" + scoreByPoint +
                ", rank=" + rank +
                ", rankDelta=" + rankDelta +
                ", totalScore=" + totalScore +
                ", totalScoreDelta=" + totalScoreDelta +
                '}';
    }
}
