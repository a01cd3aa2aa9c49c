/*
 * Describes one face that a user has come into contact with: its face id, the ids of the images it
 * appeared in, a contact count, a closeness ratio, flags for follow, friend, lighted and new, and
 * the linked user's id, name and avatar. Every member is a plain getter or setter over
 * Serializable state. The new flag is the only one whose accessor names differ from its field.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class FaceBean implements Serializable {

    /**
     * 接近度
     */
    private int closeRatio;
    /**
     * 接触次数
     */
    private int count;
    /**
     * 是否已关注
     */
    private boolean follow;
    /**
     * 是否为好友
     */
    private boolean friend;
    /**
     * 人脸索引
     */
    private String faceId;
    /**
     * 人脸接触的照片ID
     */
    private List<String> imageIds;
    /**
     * impaasId and lighted start at 0 and false. They change only through setImpaasId and
     * setLighted.
     */
    private long impaasId;
    private boolean lighted;
    /**
     * 是否为新相识人脸
     */
    private boolean newFace;
    /**
     * 用户ID
     */
    private long uid;
    /**
     * 用户头像
     */
    private String userAvatar;
    /**
     * 用户名
     */
    private String userName;

    public int getCloseRatio() {
        return closeRatio;
    }

    public int getCount() {
        return count;
    }

    public String getFaceId() {
        return faceId;
    }

    public List<String> getImageIds() {
        return imageIds;
    }

    public long getImpaasId() {
        return impaasId;
    }

    public long getUid() {
        return uid;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isLighted() {
        return lighted;
    }

    /**
     * Reads the newFace field, and setNew below writes it. A search for getNewFace or setNewFace
     * finds nothing, so look for isNew and setNew instead.
     */
    public boolean isNew() {
        return newFace;
    }

    public void setCloseRatio(int closeRatio) {
        this.closeRatio = closeRatio;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    /**
     * Keeps the caller's list object, not a copy.
     */
    public void setImageIds(List<String> imageIds) {
        this.imageIds = imageIds;
    }

    public void setImpaasId(long impaasId) {
        this.impaasId = impaasId;
    }

    public void setLighted(boolean lighted) {
        this.lighted = lighted;
    }

    public void setNew(boolean aNew) {
        newFace = aNew;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
