/*
 * Carries a single user id, fixed at construction and readable only.
 */
package com.alibaba.android.luffy.biz.userhome;

public class UserCancellationEvent {
    private final String uid;

    public UserCancellationEvent(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
