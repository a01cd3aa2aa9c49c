/*
 * Header data for a point-of-interest feed: a page image and address, who lit the place up and
 * when, whether the current user follows it, its share link, and counts of posters, new posts and
 * activity. All fields are plain values with matching accessors; nothing here derives one field
 * from another.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class AoiPoiFeedHeadBean implements Serializable{

    private String geoPicture;//页面图片
    private String formattedAddress;//地址
    private String lighterName;//点亮人名
    private String lighterAvatar;//点亮人头像
    /**
     * A long with no unit fixed in this class; callers decide how to read it.
     */
    private long lightTime;//点亮时间

    private long lighterUid;// 点亮人 uid

    /**
     * Primitive, so a value never set reads as false.
     */
    private boolean follow;// 是否已关注
    private String aoiLink;// 该 POI 对外分享地址

    /**
     * senderCount is an int and postCount a long, the same types AoiFeedHeadBean uses for its
     * counts.
     */
    private int senderCount;// 空间博主数
    private long postCount;// 新消息数

    /**
     * Primitive int, so an unset score reads as 0.
     */
    private int activeScore;//空间活跃度

    public int getActiveScore() {
        return activeScore;
    }

    public String getAoiLink() {
        return aoiLink;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getGeoPicture() {
        return geoPicture;
    }

    public long getLightTime() {
        return lightTime;
    }

    public String getLighterAvatar() {
        return lighterAvatar;
    }

    public String getLighterName() {
        return lighterName;
    }

    public long getLighterUid() {
        return lighterUid;
    }

    public long getPostCount() {
        return postCount;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setActiveScore(int activeScore) {
        this.activeScore = activeScore;
    }

    public void setAoiLink(String aoiLink) {
        this.aoiLink = aoiLink;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setGeoPicture(String geoPicture) {
        this.geoPicture = geoPicture;
    }

    public void setLightTime(long lightTime) {
        this.lightTime = lightTime;
    }

    public void setLighterAvatar(String lighterAvatar) {
        this.lighterAvatar = lighterAvatar;
    }

    public void setLighterName(String lighterName) {
        this.lighterName = lighterName;
    }

    public void setLighterUid(long lighterUid) {
        this.lighterUid = lighterUid;
    }

    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }
}
