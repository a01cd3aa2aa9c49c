/*
 * Holds one user id, set at construction and read through getUid.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

public class UserIdEvent {
    private long uid;

    public UserIdEvent(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }
}
