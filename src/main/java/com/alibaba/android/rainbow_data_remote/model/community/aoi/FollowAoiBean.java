/*
 * Serializable bean for a follow relation between a user id and an aoi: a follow flag, the aoi id
 * and name, the city and the last modified time, each with a getter and setter.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import java.io.Serializable;
import java.util.Date;

public class FollowAoiBean implements Serializable {
    /**
     * These fields have no access modifier, so classes in the same package can read them without
     * going through the getters.
     */
    long uid;
    boolean follow;
    String aoiId;
    String aoiName;
    String city;
    /**
     * Declared as a Date, so incoming JSON is converted to a date when fastjson fills the bean.
     */
    Date gmtModified;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public long getUid() {
        return uid;
    }

    public boolean isFollow() {
        return follow;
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

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
