/*
 * Records one face-light entry: the lighted face id and user id, a name, an avatar, an invite
 * code, labels, follow and friend flags, and creation and success Dates. Besides its plain
 * accessors, it derives a type string, TYPE_UNREGISTER or TYPE_REGISTER, from whether lightedUid
 * is set.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class FaceLightBean implements Serializable {
    /**
     * These are the only two values getType can return. They are public so that callers can
     * compare against the constants.
     */
    public static final String TYPE_UNREGISTER = "f";
    public static final String TYPE_REGISTER = "u";
    private String avatar;
    private boolean follow;
    private boolean friend;
    private Date gmtCreate;
    private String inviteCode;
    /**
     * 标签
     */
    private String lables;
    private Date lightSuccessTime;
    private String lightedFaceId;
    private String lightedUid;
    private String name;

    public String getAvatar() {
        return avatar;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getLables() {
        return lables;
    }

    public Date getLightSuccessTime() {
        return lightSuccessTime;
    }

    public String getLightedFaceId() {
        return lightedFaceId;
    }

    public String getLightedUid() {
        return lightedUid;
    }

    public String getName() {
        return name;
    }

    /**
     * The type is computed on each call rather than stored. TextUtils.isEmpty is true for null or
     * a zero-length string, so either gives TYPE_UNREGISTER, and any other lightedUid, even "0",
     * gives TYPE_REGISTER.
     */
    public String getType() {
        return TextUtils.isEmpty(lightedUid)?TYPE_UNREGISTER:TYPE_REGISTER;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setLables(String lables) {
        this.lables = lables;
    }

    public void setLightSuccessTime(Date lightSuccessTime) {
        this.lightSuccessTime = lightSuccessTime;
    }

    public void setLightedFaceId(String lightedFaceId) {
        this.lightedFaceId = lightedFaceId;
    }

    /**
     * Changing lightedUid also changes what getType returns, because no separate type field is
     * kept.
     */
    public void setLightedUid(String lightedUid) {
        this.lightedUid = lightedUid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
