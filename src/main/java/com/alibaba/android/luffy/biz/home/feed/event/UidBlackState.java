/*
 * Immutable event pairing a string user id with a flag telling whether that id is in a black list.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class UidBlackState {
    private final String uid;
    private final boolean inBlackList;

    public UidBlackState(String uid, boolean inBlackList) {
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
