/*
 * Holds one location message: latitude, longitude and address are set once through the constructor
 * and only read back through getters, since the class has no setters.
 */
package com.alibaba.mobileim.aop.model;

/**
 * 位置消息的模型类<br/>
 * 目前包含地址，经纬度
 */
public class GeoMessage {
    private double mLatitude;
    private double mLongitude;
    private String mAddress;

    public GeoMessage(double latitude,double longitude,String address){
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mAddress = address;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }
}
