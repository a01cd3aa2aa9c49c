/*
 * Serializable holder for an area record: plain getters and setters store every field as given,
 * while getLongitude and getLatitude read the loc array behind guards. Address parts (province,
 * city, district, township) are independent strings, and area is a bare double. Unset numbers read
 * 0 and references read null.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import java.io.Serializable;
import java.util.List;

/**
 * An area of interest (AOI) with an optional point of interest inside it. loc is {longitude, latitude}; polygon is the outline as such pairs.
 */
public class AoiBean implements Serializable {
    private String adcode;
    private String aoiId;
    private String aoiImage;
    private String aoiLevel;
    private String aoiName;
    private double area;
    private String city;
    private String country;
    private String district;
    /**
     * The array is stored and returned by reference, not copied, so edits made through getLoc
     * change this bean.
     */
    private Double[] loc;
    private String poiId;
    private String poiName;
    /**
     * The list and its arrays are kept by reference; this class never checks that each array has
     * two entries.
     */
    private List<Double[]> polygon;
    private String province;
    private String township;
    private String typeImage;

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getAoiId() {
        return aoiId;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public String getAoiImage() {
        return aoiImage;
    }

    public void setAoiImage(String aoiImage) {
        this.aoiImage = aoiImage;
    }

    public String getAoiLevel() {
        return aoiLevel;
    }

    public void setAoiLevel(String aoiLevel) {
        this.aoiLevel = aoiLevel;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public Double[] getLoc() {
        return loc;
    }

    public void setLoc(Double[] loc) {
        this.loc = loc;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public List<Double[]> getPolygon() {
        return polygon;
    }

    public void setPolygon(List<Double[]> polygon) {
        this.polygon = polygon;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }

    /**
     * Returns loc[0] only when loc exists, has at least two entries and loc[0] is non-null;
     * otherwise it returns 0. Example: {120.1, 30.2} gives 120.1, {120.1} gives 0 because its
     * length is 1, and {null, 30.2} gives 0.
     */
    public double getLongitude() {
        return loc != null && loc.length > 1 && loc[0] != null ? loc[0] : 0;
    }

    /**
     * Same guards, applied to loc[1]. Example: {null, 30.2} gives 30.2, and a null loc gives 0. A
     * result of 0 can mean either a missing value or a real zero coordinate.
     */
    public double getLatitude() {
        return loc != null && loc.length > 1 && loc[1] != null ? loc[1] : 0;
    }
}
