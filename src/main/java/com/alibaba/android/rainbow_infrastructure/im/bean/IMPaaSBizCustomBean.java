/*
 * Serializable pair of a numeric uid and an avatar string with plain accessors; uid is a long
 * here, unlike the String userId of IMContact, and starts at 0.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import java.io.Serializable;

public class IMPaaSBizCustomBean implements Serializable {

    /**
     *  用户ID
     */

    private long uid;

    /**
     * 头像地址
     */

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public long getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
