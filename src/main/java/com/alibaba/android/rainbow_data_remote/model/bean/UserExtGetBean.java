/*
 * Serializable holder for extra per-user data: moderation markers, an emotion code and view
 * counters. Every field uses a wrapper or String type, so any of them can be null when absent, and
 * the accessors pass values through unchanged.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class UserExtGetBean implements Serializable {
    /**
     * Both moderation markers are Strings, so callers test their text rather than a boolean, and
     * either may be null.
     */
    private String inDarkRoom;// Y/N表示是否在小黑屋
    private String talkingBarred;// Y/N 表示是否被禁言
    private String emotion;//情感状态的编码,emotion_status
    private Long uid;
    /**
     * Integer rather than int, so an absent count reads as null, not 0; unboxing it without a
     * check throws NullPointerException.
     */
    private Integer seenTimes;// 围脖动态被看总数
    private Integer scanTimes;// 个人名片被看总数
    private Integer scanStrangerTimes; //陌生人查看个人名片次数

    public String getEmotion() {
        return emotion;
    }

    public String getInDarkRoom() {
        return inDarkRoom;
    }

    public Integer getScanStrangerTimes() {
        return scanStrangerTimes;
    }

    public Integer getScanTimes() {
        return scanTimes;
    }

    public Integer getSeenTimes() {
        return seenTimes;
    }

    public String getTalkingBarred() {
        return talkingBarred;
    }

    public Long getUid() {
        return uid;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public void setInDarkRoom(String inDarkRoom) {
        this.inDarkRoom = inDarkRoom;
    }

    public void setScanStrangerTimes(Integer scanStrangerTimes) {
        this.scanStrangerTimes = scanStrangerTimes;
    }

    public void setScanTimes(Integer scanTimes) {
        this.scanTimes = scanTimes;
    }

    public void setSeenTimes(Integer seenTimes) {
        this.seenTimes = seenTimes;
    }

    public void setTalkingBarred(String talkingBarred) {
        this.talkingBarred = talkingBarred;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
