/*
 * Immutable event pairing a string user id with whether that user is ignored. Both fields are
 * final and set once.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class IgnoredUserState {
    private final String uid;
    private final boolean ignored;

    public IgnoredUserState(String uid, boolean ignored) {
        this.uid = uid;
        this.ignored = ignored;
    }

    public String getUid() {
        return uid;
    }

    public boolean isIgnored() {
        return ignored;
    }
}
