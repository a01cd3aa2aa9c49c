/*
 * Compact summary of an area: id, two type strings, whether a feed exists, cover and picture URLs,
 * poster and post counts, and a weather object. Fields have package-private access, so classes in
 * this package can set them without the setters.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class AoiSummaryBean implements Serializable {
    String aoiId;
    String type;
    String aoiType;
    boolean hasFeed;
    String coverUrl;
    int senderCount;
    /**
     * An int here, whereas AoiFeedHeadBean and AoiPoiFeedHeadBean keep their post count as a long.
     */
    int postCount;
    String picture;
    WeatherInfo weatherInfo;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiType() {
        return aoiType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPicture() {
        return picture;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored object only; unlike AoiFeedHeadBean there is no fallback that builds one,
     * so it is null until set.
     */
    public WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    public boolean isHasFeed() {
        return hasFeed;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiType(String aoiType) {
        this.aoiType = aoiType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setHasFeed(boolean hasFeed) {
        this.hasFeed = hasFeed;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeatherInfo(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
    }
}
