/*
 * Holds one search hit naming an AOI and a POI, with their ids, city and country, all as strings,
 * and renders them for logs through toString.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class SearchAoiInfoBean implements Serializable{
    private String aoiId;
    private String aoiName;
    private String city;
    private String poiId;
    private String poiName;
    private String country;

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

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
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

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, each wrapped in single quotes, and a null field
        // prints as the text null; for example, aoiId "a1" with everything else unset gives
        // SearchAoiInfoBean{aoiId='a1', aoiName='null', city='null', poiId='null', poiName='null',
        // country='null'}.
        return "SearchAoiInfoBean{" +
                "aoiId='" + aoiId + '\'' +
                ", aoiName='" + aoiName + '\'' +
                ", city='" + city + '\'' +
                ", poiId='" + poiId + '\'' +
                ", poiName='" + poiName + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
