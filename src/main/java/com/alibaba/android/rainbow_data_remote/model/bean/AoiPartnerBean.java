/*
 * Groups the users who share an area: the area's id, name and city, with the matching users as
 * SimpleUserBean entries.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description: AOI 空间同好
 **/
public class AoiPartnerBean implements Serializable {

    private String aoiId;
    private String aoiName;

    private String city;

    private List<SimpleUserBean> userList;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller show up in this bean;
     * null until setUserList is called.
     */
    public List<SimpleUserBean> getUserList() {
        return userList;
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

    public void setUserList(List<SimpleUserBean> userList) {
        this.userList = userList;
    }

}
