/*
 * Carries a user id together with a follow flag. Both are set in the constructor and exposed only
 * through getters.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class FollowState {
    private long followUserId;

    private boolean follow;

    /**
     * The aoiID argument is stored as followUserId and is what getFollowUserId returns.
     */
    public FollowState(long aoiID, boolean follow) {
        this.followUserId = aoiID;
        this.follow = follow;
    }

    public long getFollowUserId() {
        return followUserId;
    }

    public boolean isFollow() {
        return follow;
    }
}
