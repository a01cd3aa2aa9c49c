/*
 * Serializable record of a place: latitude and longitude as doubles, plus id, name, city, two
 * image strings and a weather text, each with a plain getter and setter. No setter checks ranges
 * or nulls. An unset coordinate reads as 0.0 and an unset string reads as null. MediaBean holds
 * one of these as its location.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;

public class LocationBean implements Serializable {
    /**
     * 地区纬度
     */
    private double latitude;
    /**
     * 地区经度
     */
    private double longitude;

    /**
     * 地区编号
     */
    private String aoiId;

    /**
     * 地区名称
     */
    private String aoiName;

    /**
     * 地区城市
     */
    private String aoiCity;

    /**
     * 地区图片
     */
    private String aoiImage;

    /**
     * 类型图片
     */
    private String aoiTypeImage;

    /**
     * 天气描述
     */
    private String weather;

    public String getAoiCity() {
        return aoiCity;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiImage() {
        return aoiImage;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAoiTypeImage() {
        return aoiTypeImage;
    }

    /**
     * Returns 0.0 when never set, which cannot be told apart from a real zero latitude; the same
     * holds for longitude.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getWeather() {
        return weather;
    }

    public void setAoiCity(String aoiCity) {
        this.aoiCity = aoiCity;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiImage(String aoiImage) {
        this.aoiImage = aoiImage;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setAoiTypeImage(String aoiTypeImage) {
        this.aoiTypeImage = aoiTypeImage;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
