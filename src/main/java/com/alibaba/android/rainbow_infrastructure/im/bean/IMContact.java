/*
 * Serializable holder for one contact's four string fields, avatarPath, userId, nickName and
 * openId, with plain accessors and no checks; IMTribeMember extends it and IMTribe keeps one as
 * its master.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import java.io.Serializable;

public class IMContact implements Serializable {

    /**
     * 用户头部信息
     */
    private String avatarPath;

    /**
     * userId
     */
    private String userId;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * openId
     */
    private String openId;

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * openId is a String here, while MessageContentBean stores its openId as a long, so moving the
     * value between the two needs a conversion.
     */
    public String getOpenId() {
        return openId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
