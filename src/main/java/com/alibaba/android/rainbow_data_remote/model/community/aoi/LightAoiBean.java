/*
 * Serializable bean for one lit aoi: the owner uid, the linked post id, aoi and poi names and ids,
 * a location from country down to township, a cover link and the creation time, each with a getter
 * and setter. GetUserLightAoiVO reads gmtCreate from the last item of a list to build its paging
 * cursor.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import java.io.Serializable;

/**
 * 点亮的aoi bean
 */
public class LightAoiBean implements Serializable {
    /**
     * The fields have no access modifier, which is what lets GetUserLightAoiVO read gmtCreate
     * directly from within the same package.
     */
    String aoiId;
    long uid;
    long postId;
    String aoiName;
    String city;
    /**
     * Country, province, district and township, together with city, give the aoi's location as
     * plain text fields.
     */
    String country;
    String province;
    String district;
    String township;
    String poiId;
    String poiName;
    String coverURL;
    /**
     * A long rather than a Date, so it can be handed back as a numeric cursor without any
     * conversion.
     */
    long gmtCreate;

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

    public String getCoverURL() {
        return coverURL;
    }

    public String getDistrict() {
        return district;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public long getPostId() {
        return postId;
    }

    public String getProvince() {
        return province;
    }

    public String getTownship() {
        return township;
    }

    public long getUid() {
        return uid;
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

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
