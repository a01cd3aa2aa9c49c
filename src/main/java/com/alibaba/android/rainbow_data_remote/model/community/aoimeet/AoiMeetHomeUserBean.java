/*
 * Serializable holder for one entry: each field has one getter and one setter that store values as
 * given, with no validation, so unset counts read 0, flags false and strings null.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoimeet;

import java.io.Serializable;

/**
 * A user or fence met in the current area; referType "u" means referId is a user id.
 */
public class AoiMeetHomeUserBean implements Serializable {
    private String avatar;
    private String name;
    private int postCount;
    /**
     * Kept as a string whatever referType says, so numeric ids must be parsed by the caller.
     */
    private String referId;
    private String referType;
    /**
     * postCount and seenTimes are plain ints with no bounds; a negative value is kept as given.
     */
    private int seenTimes;
    /**
     * follow, friend and care are independent flags; setting one changes none of the others.
     */
    private boolean follow;
    private boolean friend;
    private boolean care;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public String getReferId() {
        return referId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getReferType() {
        return referType;
    }

    public void setReferType(String referType) {
        this.referType = referType;
    }

    public int getSeenTimes() {
        return seenTimes;
    }

    public void setSeenTimes(int seenTimes) {
        this.seenTimes = seenTimes;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isCare() {
        return care;
    }

    public void setCare(boolean care) {
        this.care = care;
    }
}
