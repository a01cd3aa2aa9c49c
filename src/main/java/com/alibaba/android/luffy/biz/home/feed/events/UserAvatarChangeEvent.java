/*
 * Event carrying the new avatar URL string after a user's avatar changes.
 */
package com.alibaba.android.luffy.biz.home.feed.events;

/**
 * Description: 用户头像更改事件
 */
public class UserAvatarChangeEvent {
    private String avatarUrl;

    public UserAvatarChangeEvent(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
