/*
 * Immutable event carrying a user id and a flag telling whether that user is now blacklisted.
 */
package com.alibaba.android.luffy.biz.home.feed.events;

/**
 * Description: 黑名单事件
 */
public class BlackListEvent {
    private final String uid;
    private final boolean inBlackList;

    public BlackListEvent(String uid, boolean inBlackList) {
        this.uid = uid;
        this.inBlackList = inBlackList;
    }

    public String getUid() {
        return uid;
    }

    public boolean isInBlackList() {
        return inBlackList;
    }
}
