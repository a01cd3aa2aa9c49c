/*
 * Mutable pair of a friend id and a care flag. Both can be replaced through setters after
 * construction, so a receiver may see values other than those first passed in.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class FriendCareState {
    private long friendId;

    private boolean care;

    public FriendCareState(long friendId, boolean care) {
        this.friendId = friendId;
        this.care = care;
    }

    public long getFriendID() {
        return friendId;
    }

    public boolean isCare() {
        return care;
    }

    public void setCare(boolean care) {
        this.care = care;
    }

    public void setFriendID(long friendId) {
        this.friendId = friendId;
    }
}
