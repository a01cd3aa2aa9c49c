/*
 * Holds one post tab's label, its type string and its post counters as a plain Serializable value
 * object; every accessor reads or writes one field directly, with no checks and no derived values.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class PostTabBean implements Serializable {

    /**
     * These TYPE_ constants are the type strings this class offers, but setType stores any string
     * without matching it against them, so getType() must be compared to them with equals and may
     * return null when unset.
     */
    public static final String TYPE_AOI = "AOI";
    public static final String TYPE_ALL = "ALL";
    public static final String TYPE_FACE = "FACE";
    public static final String TYPE_STORY = "STORY";
    public static final String TYPE_LIVE = "LIVE";

    private String name;
    private String type;

    /**
     * 用户发的所有的post总数
     */
    private int allPostSum;

    /**
     * The three viewed counters are independent ints that start at 0; nothing here ties them to
     * allPostSum or to each other.
     */
    private int displayViewedPostSum;
    private int friendViewedPostSum;
    private int strangerViewedPostSum;

    public int getAllPostSum() {
        return allPostSum;
    }

    public int getDisplayViewedPostSum() {
        return displayViewedPostSum;
    }

    public int getFriendViewedPostSum() {
        return friendViewedPostSum;
    }

    public String getName() {
        return name;
    }

    public int getStrangerViewedPostSum() {
        return strangerViewedPostSum;
    }

    public String getType() {
        return type;
    }

    public void setAllPostSum(int allPostSum) {
        this.allPostSum = allPostSum;
    }

    public void setDisplayViewedPostSum(int displayViewedPostSum) {
        this.displayViewedPostSum = displayViewedPostSum;
    }

    public void setFriendViewedPostSum(int friendViewedPostSum) {
        this.friendViewedPostSum = friendViewedPostSum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStrangerViewedPostSum(int strangerViewedPostSum) {
        this.strangerViewedPostSum = strangerViewedPostSum;
    }

    public void setType(String type) {
        this.type = type;
    }
}
