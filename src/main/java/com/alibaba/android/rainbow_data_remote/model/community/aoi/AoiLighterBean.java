/*
 * Serializable bean describing one person who lit an aoi: id, name, avatar, picture link, the time
 * of lighting and a coordinate pair, with a getter and setter per field. AoiFeedGetLighterVO fills
 * it from response JSON through fastjson.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import java.io.Serializable;
import java.util.Date;

/**
 * 描述: Aoi中探索
 */
public class AoiLighterBean implements Serializable
{

    private String uid;

    private String name;//姓名

    private String avatar;


    /**
     * Stored as java.util.Date, so fastjson turns the incoming JSON value into a Date when it
     * fills the bean.
     */
    private Date lightTime;//点灯时间

    /**
     * Longitude and latitude are separate primitive doubles, so each one stays 0.0 when the JSON
     * omits it.
     */
    private double longitude;

    private double latitude;

    private String picUrl;

    public String getAvatar() {
        return avatar;
    }

    public double getLatitude() {
        return latitude;
    }

    public Date getLightTime() {
        return lightTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLightTime(Date lightTime) {
        this.lightTime = lightTime;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
