/*
 * Holds the profile data shown for another user: name, avatar, emotion and brief; counts of
 * comments, scores and posted dynamics; scan and seen totals; a list of dynamic strings with its
 * type; label results; the lighter's name and uid; and an invite code. It also holds flags for
 * follow, friend, friend request sent and received, score sent today, and disclose. Every member
 * is a plain getter or setter over Serializable state, with no checks or derived values.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaceLinkOtherLabelBean implements Serializable {
    private String brief;
    private int commentCount;
    private List<String> dynamicList;
    private String dynamicType;
    private String inviteCode;
    /**
     * Declared as ArrayList rather than List, so setLabelResultList accepts only an ArrayList, and
     * the getter hands back that same object.
     */
    private ArrayList<LabelResultListBean> labelResultList;
    private String lighterName;
    private String lighterUid;
    private int postDynamicCount;
    private int scoreCount;
    /**
     * uid and lighterUid are Strings here, unlike the long uid in FaceLinkSelfLabelBean, so moving
     * an id between the two beans needs parsing or formatting.
     */
    private String uid;
    private String userAvatar;
    private String userEmotion;
    private String userName;
    /**
     * The two times fields are longs, while the other counters are ints. All of them start at 0.
     */
    private long userScanTimes;
    private long userSeenTimes;
    private boolean disclose;

    public String getBrief() {
        return brief;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<String> getDynamicList() {
        return dynamicList;
    }

    public String getDynamicType() {
        return dynamicType;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public ArrayList<LabelResultListBean> getLabelResultList() {
        return labelResultList;
    }

    public String getLighterName() {
        return lighterName;
    }

    public String getLighterUid() {
        return lighterUid;
    }

    public int getPostDynamicCount() {
        return postDynamicCount;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public String getUid() {
        return uid;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserEmotion() {
        return userEmotion;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserScanTimes() {
        return userScanTimes;
    }

    public long getUserSeenTimes() {
        return userSeenTimes;
    }

    public boolean isDisclose() {
        return disclose;
    }

    /**
     * isFollow through isSendScoreToday read the five flags declared after them. Each flag is
     * false until its setter runs.
     */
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

    public boolean isSendScoreToday() {
        return sendScoreToday;
    }

    /**
     * Declaring these fields after the methods that read them is legal in Java, because instance
     * fields are in scope across the whole class body.
     */
    private boolean follow;
    private boolean friend;
    private boolean receiveFriend;
    private boolean requestFriend;
    private boolean sendScoreToday;

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setDisclose(boolean disclose) {
        this.disclose = disclose;
    }

    public void setDynamicList(List<String> dynamicList) {
        this.dynamicList = dynamicList;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Keeps the caller's ArrayList itself, so later changes to that list show through
     * getLabelResultList.
     */
    public void setLabelResultList(ArrayList<LabelResultListBean> labelResultList) {
        this.labelResultList = labelResultList;
    }

    public void setLighterName(String lighterName) {
        this.lighterName = lighterName;
    }

    public void setLighterUid(String lighterUid) {
        this.lighterUid = lighterUid;
    }

    public void setPostDynamicCount(int postDynamicCount) {
        this.postDynamicCount = postDynamicCount;
    }

    public void setReceiveFriend(boolean receiveFriend) {
        this.receiveFriend = receiveFriend;
    }

    public void setRequestFriend(boolean requestFriend) {
        this.requestFriend = requestFriend;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setSendScoreToday(boolean sendScoreToday) {
        this.sendScoreToday = sendScoreToday;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserEmotion(String userEmotion) {
        this.userEmotion = userEmotion;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Takes a long, so scan counts beyond the int range still fit.
     */
    public void setUserScanTimes(long userScanTimes) {
        this.userScanTimes = userScanTimes;
    }

    public void setUserSeenTimes(long userSeenTimes) {
        this.userSeenTimes = userSeenTimes;
    }
}
