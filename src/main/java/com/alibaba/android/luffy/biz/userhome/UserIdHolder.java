package com.alibaba.android.luffy.biz.userhome;

/**
 * Holds a user id fixed at construction; null is stored as given.
 */
public class UserIdHolder {
    private final String uid;

    public UserIdHolder(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
