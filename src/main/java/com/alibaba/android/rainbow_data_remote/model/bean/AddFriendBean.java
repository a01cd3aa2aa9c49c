/*
 * Plain serializable holder: each field has one getter and one setter that read or store it
 * without checks, so unset fields keep Java defaults (null, 0, false).
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * A user found by a friend search.
 */
public class AddFriendBean implements Serializable {
    private String avatar;
    private String mobile;
    private String name;
    /**
     * Numeric user id, 0 until set; its accessors are named getuId and setuId.
     */
    private long uId;
    /**
     * friend and follow are independent flags; nothing here keeps them consistent with each other.
     */
    private boolean friend;
    private boolean follow;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getuId() {
        return uId;
    }

    public void setuId(long uId) {
        this.uId = uId;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
