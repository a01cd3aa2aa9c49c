/*
 * Serializable bean for one hot aoi entry: id, name, cover, city, counts, show time, distance and
 * last post time, with getters and setters. GetGlobalAoiVO fills a list of these from response
 * JSON, and toString prints a short summary.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import java.io.Serializable;

public class SubHotAoiContent implements Serializable {

    /**
     * The post count is a String, unlike the int senderCount and scoreCount, so callers receive
     * text rather than a number they can compute with.
     */
    private String aoiPostCount;

    private String aoiName;

    private String aoiId;

    private String aoiCover;

    private String city;

    private int senderCount;

    /**
     * Kept as a raw long; nothing in this class converts it to a date.
     */
    private long showtime;

    private int scoreCount;
    // 距离
    private long distance;
    // 最后发帖时间
    private long lastPostCreate;

    public String getAoiCover() {
        return aoiCover;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAoiPostCount() {
        return aoiPostCount;
    }

    public String getCity() {
        return city;
    }

    public long getDistance() {
        return distance;
    }

    public long getLastPostCreate() {
        return lastPostCreate;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public long getShowtime() {
        return showtime;
    }

    public void setAoiCover(String aoiCover) {
        this.aoiCover = aoiCover;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setAoiPostCount(String aoiPostCount) {
        this.aoiPostCount = aoiPostCount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setLastPostCreate(long lastPostCreate) {
        this.lastPostCreate = lastPostCreate;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public void setShowtime(long showtime) {
        this.showtime = showtime;
    }

    /**
     * Prints only cover, id, name, post count and city. Counts, times and distance are left out,
     * so log lines built from it do not show them.
     */
    @Override
    public String toString() {
        return "SubHotAoiContent{" +
                "aoiCover='" + aoiCover + '\'' +
                ", aoiId='" + aoiId + '\'' +
                ", aoiName='" + aoiName + '\'' +
                ", aoiPostCount='" + aoiPostCount + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
