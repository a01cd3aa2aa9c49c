/*
 * Holds one point of interest as fastjson fills it through the setters: address parts, IDs, type,
 * distance and a loc array. Only getPoiId and getPoiName replace null with an empty string. Every
 * other String getter can return null, so callers must check before using those values for display
 * or as keys.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import java.io.Serializable;

/**
 * Title: PoiBean
 */
public class PoiBean implements Serializable {

    private String adcode;
    private String township;
    private String province;
    private String poiId;
    private String poiType;
    private String country;
    private String aoiName;
    private String city;
    private String district;
    private String typeImage;
    /**
     * This is a primitive double, so a distance missing from the response reads as 0.0, not null.
     */
    private double distance;
    private String poiName;
    private String aoiId;
    /**
     * This is a boxed Double array, so the array and each of its elements may be null. The code
     * fixes neither its length nor the order of coordinates, so check before unboxing.
     */
    private Double[] loc;

    public String getAdcode() {
        return adcode;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getDistance() {
        return distance;
    }

    public String getDistrict() {
        return district;
    }

    public Double[] getLoc() {
        return loc;
    }

    /**
     * This never returns null: a missing poiId becomes "", so comparisons cannot throw, but
     * callers must treat "" as meaning no ID.
     */
    public String getPoiId() {
        return poiId == null ? "" : poiId;
    }

    /**
     * Like getPoiId, a null name is returned as "" so text views never receive null.
     */
    public String getPoiName() {
        return poiName == null ? "" : poiName;
    }

    public String getPoiType() {
        return poiType;
    }

    public String getProvince() {
        return province;
    }

    public String getTownship() {
        return township;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLoc(Double[] loc) {
        this.loc = loc;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }
}
