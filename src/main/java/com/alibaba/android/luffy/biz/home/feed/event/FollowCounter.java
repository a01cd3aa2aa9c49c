/*
 * Mutable holder for a follow count, changed through setFollowCount. The package-private field can
 * also be read and written directly by any class in this package.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class FollowCounter {
    int followCount;

    public FollowCounter(int followCount) {
        this.followCount = followCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }
}
