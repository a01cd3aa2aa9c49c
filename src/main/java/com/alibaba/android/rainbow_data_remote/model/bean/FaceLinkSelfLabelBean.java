/*
 * Holds label-page data for one user: name, avatar, emotion, brief, a long uid, and counts of
 * comments, scores and new messages. It also holds the last score picture, a list of dynamic
 * strings, label results and a friend flag. All members are plain getters and setters over
 * Serializable state.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class FaceLinkSelfLabelBean implements Serializable {
    private String brief;
    private int commentCount;
    private List<String> dynamicList;
    private boolean friend;
    /**
     * Typed as List here, so any List implementation fits. FaceLinkOtherLabelBean's label list, by
     * contrast, must be an ArrayList.
     */
    private List<LabelResultListBean> labelResultList;
    private String lastScorePic;
    /**
     * newMsgCount, like the other counts, is an int that starts at 0, and nothing here checks it
     * for negative values.
     */
    private int newMsgCount;
    private int scoreCount;
    /**
     * A long here, whereas FaceLinkOtherLabelBean keeps uid as a String, so moving an id between
     * the two beans needs a conversion.
     */
    private long uid;
    private String userAvatar;
    private String userEmotion;
    private String userName;

    public String getBrief() {
        return brief;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<String> getDynamicList() {
        return dynamicList;
    }

    public List<LabelResultListBean> getLabelResultList() {
        return labelResultList;
    }

    public String getLastScorePic() {
        return lastScorePic;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public long getUid() {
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

    public boolean isFriend() {
        return friend;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setDynamicList(List<String> dynamicList) {
        this.dynamicList = dynamicList;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setLabelResultList(List<LabelResultListBean> labelResultList) {
        this.labelResultList = labelResultList;
    }

    public void setLastScorePic(String lastScorePic) {
        this.lastScorePic = lastScorePic;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public void setUid(long uid) {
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
}
