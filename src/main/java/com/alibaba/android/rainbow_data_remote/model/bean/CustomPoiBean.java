/*
 * Holds one point of interest as Serializable state and implements IPoiBean by overriding getAoiId
 * and getPoiName. The other fields (area, deviceId, id, latitude, longitude, radii) have plain
 * getters and setters with no checks.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_data_remote.model.community.poi.IPoiBean;

import java.io.Serializable;

public class CustomPoiBean implements IPoiBean,Serializable {
    private String aoiId;
    private int area;
    private String deviceId;
    private long id;
    private double latitude;
    private double longitude;
    private String poiName;

    /**
     * This getter is part of the IPoiBean contract, so callers that hold only the interface type
     * read the AOI id through it.
     */
    @Override
    public String getAoiId() {
        return aoiId;
    }

    public int getArea() {
        return area;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getPoiName() {
        return poiName;
    }

    /**
     * Returns radii, a double declared just below. It is 0.0 until setRadii runs, and no setter
     * here validates the coordinates or the radius.
     */
    public double getRadii() {
        return radii;
    }

    private double radii;

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(long id) {
        this.id = id;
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

    public void setRadii(double radii) {
        this.radii = radii;
    }
}
