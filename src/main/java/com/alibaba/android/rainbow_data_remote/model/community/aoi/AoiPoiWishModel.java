/*
 * Serializable model for one wished-for point of interest: the poi and its aoi, city, cover image,
 * check-in state, distance, creation time, location array and post count, each with a getter and
 * setter. AoiWishListVO builds a list of these from response JSON.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import java.io.Serializable;

public class AoiPoiWishModel implements Serializable
{
    private String poiId;
    private String poiName;
    private String city;
    private String coverUrl;
    /**
     * The getter for this boolean is named getCheckinStat, not isCheckinStat.
     */
    private boolean checkinStat;
    private int distance;
    /**
     * Kept as a raw long, unlike the Date fields of FollowAoiBean, so no date conversion happens
     * when the model is parsed.
     */
    private long gmtCreate;
    /**
     * The location is a double array. The getter and setter hand over the same array reference, so
     * a change made through either one shows in the model.
     */
    private double[] loc;
    private String aoiName;
    private String aoiId;
    private int postCount;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public boolean getCheckinStat() {
        return checkinStat;
    }

    public String getCity() {
        return city;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDistance() {
        return distance;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public double[] getLoc() {
        return loc;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setCheckinStat(boolean checkinStat) {
        this.checkinStat = checkinStat;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setLoc(double[] loc) {
        this.loc = loc;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
}
