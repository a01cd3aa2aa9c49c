/*
 * Holds the relation between the current user and the user identified by uid as four independent
 * booleans. The setters accept any combination, so nothing here keeps friend and requestFriend
 * consistent with each other.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class FriendRelationBean implements Serializable {

    /**
     * Names the other user; all four flags describe the relation to this one id.
     */
    private long uid;
    private boolean requestFriend;//我是否申请加他为好友
    private boolean friend;//我们是否为好友
    private boolean receiveFriend;//他是否申请加我为好友
    private boolean follow;//我是否关注他

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isReceiveFriend() {
        return receiveFriend;
    }

    public boolean isRequestFriend() {
        return requestFriend;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setReceiveFriend(boolean receiveFriend) {
        this.receiveFriend = receiveFriend;
    }

    public void setRequestFriend(boolean requestFriend) {
        this.requestFriend = requestFriend;
    }
}
