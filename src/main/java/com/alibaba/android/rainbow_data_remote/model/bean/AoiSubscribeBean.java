/*
 * Record of one area subscription: the place's administrative names, the follow state as a string,
 * creation time, user id, and display data such as counts, distance, a reason, a cover image, a
 * first flag and an offset. Follow state is a string meant to be compared against the FOLLOW and
 * UNFOLLOW constants rather than a boolean, so a null isFollow matches neither.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class AoiSubscribeBean implements Serializable {
    /**
     * Values for isFollow; comparing as FOLLOW.equals(bean.getIsFollow()) avoids a throw when the
     * field is null.
     */
    public static final String FOLLOW = "y";
    public static final String UNFOLLOW = "n";
    //行政区属性
    private String district;
    /**
     * township, province and country fall under the district comment above; all are stored as
     * given with no checks.
     */
    private String township;
    private String province;
    private String country;
    //关注创建时间
    private long gmtCreate;
    //aoiId
    private String aoiId;
    //aoi名称
    private String aoiName;
    //是否关注
    private String isFollow;
    //用户 id
    private long uid;
    //城市
    private String city;

    //博友数，最新消息数，距离
    private int senderCount;
    private long aoiPostCount;
    /**
     * A double, so fractional distances are kept; no unit is fixed in this class.
     */
    private double distance;

    private String reason;
    private String aoiCover;

    /**
     * Defaults to false; only setFirst changes it.
     */
    private boolean first;

    /**
     * Defaults to 0; stored and returned as given with no range check.
     */
    private int offset;

    public String getAoiCover() {
        return aoiCover;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public long getAoiPostCount() {
        return aoiPostCount;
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

    public long getGmtCreate() {
        return gmtCreate;
    }

    /**
     * Returns the raw string, for example "y" when it matches FOLLOW, or null when never set.
     */
    public String getIsFollow() {
        return isFollow;
    }

    public int getOffset() {
        return offset;
    }

    public String getProvince() {
        return province;
    }

    public String getReason(){
        return reason;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public String getTownship() {
        return township;
    }

    public long getUid() {
        return uid;
    }

    public boolean isFirst() {
        return first;
    }

    public void setAoiCover(String pCover) {
        aoiCover = pCover;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setAoiPostCount(long aoiPostCount) {
        this.aoiPostCount = aoiPostCount;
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

    public void setFirst(boolean pFirst) {
        first = pFirst;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * Accepts any string; nothing limits it to FOLLOW or UNFOLLOW.
     */
    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public void setOffset(int pOffset) {
        offset = pOffset;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setReason(String pReason) {
        reason = pReason;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Leaves out senderCount, aoiPostCount, distance, reason, aoiCover, first and offset, so
        // the text shows only place, user and follow fields.
        return "AoiSubscribeBean{" +
                "district='" + district + '\'' +
                ", township='" + township + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", uid=" + uid +
                ", aoiId='" + aoiId + '\'' +
                ", aoiName='" + aoiName + '\'' +
                ", isFollow='" + isFollow + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
