/*
 * Extends UserInfo with a followed flag, a long cursor and a new flag, each held by a plain getter
 * and setter with no checks.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import java.io.Serializable;

public class FollowBean extends UserInfo implements Serializable {
    private boolean followed;
    private long cursor;
    private boolean newFlag;

    public long getCursor() {
        return cursor;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * The accessors for newFlag are named isNew and setNew rather than after the field.
     */
    public boolean isNew() {
        return newFlag;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setNew(boolean newFlag) {
        this.newFlag = newFlag;
    }
}
