/*
 * Event carrying a friend's numeric id and a flag telling whether the friend operation was an add.
 */
package com.alibaba.android.luffy.biz.home.feed.events;


/**
 * Description: 添加删除好友
 */

public class FriendOperationPostEvent {

    private long friendID;
    private boolean added;

    public FriendOperationPostEvent(long id, boolean added) {

        this.friendID = id;
        this.added = added;
    }

    public long getFriendID() {
        return friendID;
    }

    public boolean isAdded() {

        return added;
    }
}
