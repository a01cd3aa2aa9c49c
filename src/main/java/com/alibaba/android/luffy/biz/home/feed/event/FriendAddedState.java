/*
 * Carries a friend id together with an added flag. Neither has a setter after construction.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class FriendAddedState {
    private long friendId;

    private boolean added;

    /**
     * The care argument becomes the added flag that isAdded returns.
     */
    public FriendAddedState(long friendId, boolean care) {
        this.friendId = friendId;
        this.added = care;
    }

    public long getFriendID() {
        return friendId;
    }

    public boolean isAdded() {
        return added;
    }
}
