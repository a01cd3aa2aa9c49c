/*
 * Wraps a single avatar URL string, set in the constructor and read back through its getter.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class AvatarInfo {
    private String avatarUrl;

    public AvatarInfo(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
