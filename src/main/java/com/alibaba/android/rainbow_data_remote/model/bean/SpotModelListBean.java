/*
 * Describes one entry of RecommSpotSummeryBean's spot list as a Serializable bean: ids, POI and
 * AOI names, a cover, a description, long counters for check-ins, marks and distance, and a
 * UserProfileBean list, with direct accessors.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class SpotModelListBean implements Serializable {
    /**
     * id and listId are separate longs; both read 0 until set, and nothing here links listId to
     * RecommSpotSummeryBean's id.
     */
    private long id;
    private String poiId;
    private String aoiId;
    private String coverUrl;
    private String poiName;
    private String aoiName;
    private String description;
    private long listId;
    /**
     * The counters and distance are longs here, wider than the ints SpotHeaderBean uses for the
     * same names, so values up to Long.MAX_VALUE fit, but narrowing them into that class
     * truncates.
     */
    private long checkinUserCount;
    private long markedUserCount;
    private long distance;
    /**
     * The list reference is stored and returned unchanged and is null until set, so iterating
     * getUserInfo() on a fresh bean throws NullPointerException.
     */
    private List<UserProfileBean> userInfo;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public long getCheckinUserCount() {
        return checkinUserCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public long getDistance() {
        return distance;
    }

    public long getId() {
        return id;
    }

    public long getListId() {
        return listId;
    }

    public long getMarkedUserCount() {
        return markedUserCount;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public List<UserProfileBean> getUserInfo() {
        return userInfo;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setCheckinUserCount(long checkinUserCount) {
        this.checkinUserCount = checkinUserCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public void setMarkedUserCount(long markedUserCount) {
        this.markedUserCount = markedUserCount;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setUserInfo(List<UserProfileBean> userInfo) {
        this.userInfo = userInfo;
    }
}
