/*
 * Describes one invite-reward activity with an id, display text, a link, start and stop times and
 * a hasJoined flag. Getters and setters hold the values with no checks, and toString prints them
 * all.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class HasJoinInviteRewardBean implements Serializable {
    private long activityId;
    private String content;
    private String name;
    /**
     * Start and stop times are kept as strings, so any ordering or range check on them needs
     * parsing first; nothing here parses them.
     */
    private String startTime;
    private String stopTime;
    private String url;
    private boolean hasJoined;

    public long getActivityId() {
        return activityId;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHasJoined() {
        return hasJoined;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Quotes every string and prints null as 'null'. The joined flag is also quoted and written as
     * hasJoined ='true', with a space before the equals sign.
     */
    @Override
    public String toString() {
        return "HasJoinInviteRewardBean{" +
                "activityId=" + activityId +
                ", content='" + content + '\'' +
                ", name='" + name + '\'' +
                ", startTime='" + startTime + '\'' +
                ", stopTime='" + stopTime + '\'' +
                ", url='" + url + '\'' +
                ", hasJoined ='" + hasJoined + '\'' +
                '}';
    }
}
