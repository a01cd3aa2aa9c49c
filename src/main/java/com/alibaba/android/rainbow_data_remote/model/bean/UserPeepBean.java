/*
 * Serializable record of one user who peeped at the current user, with display data, a newness
 * flag and the time of the peep.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 偷窥功能的人的信息
 */
public class UserPeepBean implements Serializable {
    private String uid;
    private String avatar;
    private String name;
    /**
     * Because the field itself is named isNew, its accessors are isNew() and setNew(boolean).
     */
    private boolean isNew;
    /**
     * The Date is stored and returned as the same object, so changing it through either accessor
     * changes this bean.
     */
    private Date gmtCreate;//被偷窥的时间

    public String getAvatar() {
        return avatar;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
