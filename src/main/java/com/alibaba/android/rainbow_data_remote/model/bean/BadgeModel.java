/*
 * Holds one flag per feed plus a count of new followers, each with a getter and a setter. The
 * class is Serializable and has no logic of its own, so every value is whatever a caller or
 * deserializer last set, and each flag starts false.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class BadgeModel implements Serializable {
    private boolean friendFeed;
    private boolean recommendFeed;
    private boolean userAoiFeed;
    private boolean userMainFeed;
    private boolean userWorldFeed;

    /**
     * Reads newFollowerCount, which is declared just below this getter. It is 0 until
     * setNewFollowerCount runs, and no setter here rejects negative values.
     */
    public int getNewFollowerCount() {
        return newFollowerCount;
    }

    private int newFollowerCount;

    public boolean isFriendFeed() {
        return friendFeed;
    }

    public boolean isRecommendFeed() {
        return recommendFeed;
    }

    public boolean isUserAoiFeed() {
        return userAoiFeed;
    }

    public boolean isUserMainFeed() {
        return userMainFeed;
    }

    public boolean isUserWorldFeed() {
        return userWorldFeed;
    }

    public void setFriendFeed(boolean friendFeed) {
        this.friendFeed = friendFeed;
    }

    public void setNewFollowerCount(int newFollowerCount) {
        this.newFollowerCount = newFollowerCount;
    }

    public void setRecommendFeed(boolean recommendFeed) {
        this.recommendFeed = recommendFeed;
    }

    public void setUserAoiFeed(boolean userAoiFeed) {
        this.userAoiFeed = userAoiFeed;
    }

    public void setUserMainFeed(boolean userMainFeed) {
        this.userMainFeed = userMainFeed;
    }

    public void setUserWorldFeed(boolean userWorldFeed) {
        this.userWorldFeed = userWorldFeed;
    }
}
