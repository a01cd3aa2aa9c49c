/*
 * Serializable holder for how the current user relates to one chat target: stranger-message counts
 * in both directions, the remaining stranger-message quota, friendship and follow flags, and a
 * follow-completion marker. Every member is a plain field with a getter and setter and no checks,
 * so values are whatever the caller or deserializer sets. Unset ints read as 0, booleans as false
 * and the string as null.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class UserChattingInfoBean implements Serializable {

    /**
     * Kept as a String rather than a boolean, so callers must compare its text; it is null until
     * set.
     */
    private String  targetFollowIsFinish;


    private int     sendUnfriendMsgCount;      // 已发送陌生人消息数量
    private int     targetSentToMeUnfriendMsgCount;// 该用户发给我的陌生人消息数量
    /**
     * Nothing here ties this to the two counters above; all three are set independently, and no
     * value, negative ones included, is rejected.
     */
    private int     leftUnfriendMsgCount;      // 还可以发送陌生人消息的数量
    /**
     * The three friendship flags are independent booleans; nothing here keeps them mutually
     * exclusive or consistent with each other.
     */
    private boolean friend;
    private boolean requestFriend;
    private boolean receiveFriend;
    private boolean follow;

    public String getTargetFollowIsFinish() {
        return targetFollowIsFinish;
    }

    public void setTargetFollowIsFinish(String targetFollowIsFinish) {
        this.targetFollowIsFinish = targetFollowIsFinish;
    }


    public int getLeftUnfriendMsgCount() {
        return leftUnfriendMsgCount;
    }

    public void setLeftUnfriendMsgCount(int leftUnfriendMsgCount) {
        this.leftUnfriendMsgCount = leftUnfriendMsgCount;
    }

    public int getSendUnfriendMsgCount() {
        return sendUnfriendMsgCount;
    }

    public void setSendUnfriendMsgCount(int sendUnfriendMsgCount) {
        this.sendUnfriendMsgCount = sendUnfriendMsgCount;
    }

    public int getTargetSentToMeUnfriendMsgCount() {
        return targetSentToMeUnfriendMsgCount;
    }

    public void setTargetSentToMeUnfriendMsgCount(int targetSentToMeUnfriendMsgCount) {
        this.targetSentToMeUnfriendMsgCount = targetSentToMeUnfriendMsgCount;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isRequestFriend() {
        return requestFriend;
    }

    public void setRequestFriend(boolean requestFriend) {
        this.requestFriend = requestFriend;
    }

    public boolean isReceiveFriend() {
        return receiveFriend;
    }

    public void setReceiveFriend(boolean receiveFriend) {
        this.receiveFriend = receiveFriend;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
