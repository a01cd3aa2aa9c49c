/*
 * Holds the fields of an AOI share message as a plain Serializable bean, with a getter and setter
 * per field and no logic or validation. It pairs AOI details (city, id, name, picture, post count)
 * with POI details, a sender count, coordinates, an area and a post list. Setters store values as
 * given, nulls included.
 */
package com.alibaba.android.luffy.biz.chat;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field changes it, and instances serialized before the change can no
 * longer be read back.
 */
public class AoiShareMessageBean implements Serializable {
    private String aoiCity;
    private String aoiId;
    private String aoiName;
    private int aoiPostCount;
    private String aoiPic;
    private int senderCount;
    private String fullName;
    /**
     * Like the int counts, the coordinates and area default to 0 when never set.
     */
    private double latitude;
    private double longitude;
    private String poiName;
    private String poiPic;
    private int poiPostCount;
    private double area;

    /**
     * Kept as a single String; this class does not parse or split it.
     */
    private String postList;

    public String getAoiCity() {
        return aoiCity;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public int getAoiPostCount() {
        return aoiPostCount;
    }

    public String getAoiPic() {
        return aoiPic;
    }

    public double getArea() {
        return area;
    }

    public String getFullName() {
        return fullName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoiName() {
        return poiName;
    }

    public int getPoiPostCount() {
        return poiPostCount;
    }

    public String getPoiPic() {
        return poiPic;
    }

    public String getPostList() {
        return postList;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public void setAoiCity(String aoiCity) {
        this.aoiCity = aoiCity;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setAoiPostCount(int aoiPostCount) {
        this.aoiPostCount = aoiPostCount;
    }

    public void setAoiPic(String aoiPic) {
        this.aoiPic = aoiPic;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoiPostCount(int poiPostCount) {
        this.poiPostCount = poiPostCount;
    }

    public void setPoiPic(String poiPic) {
        this.poiPic = poiPic;
    }

    public void setPostList(String postList) {
        this.postList = postList;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }


}
