/*
 * Describes one splash resource as a Serializable bean: its URL, name, visibility string and jump
 * target, start and end Dates, a show count, a duration and a last-modify time, with direct
 * accessors.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

public class SplashResourceBean implements Serializable{
    private String resourceUrl;
    private String name;
    private String visibility;
    private String jumpUrl;
    /**
     * startTime and endTime are stored independently; nothing here checks that start precedes end
     * or that the current time falls between them, and either may be null.
     */
    private Date startTime;
    private Date endTime;
    /**
     * showTimes and duration are ints that read 0 until set; this class fixes no unit for them.
     */
    private int showTimes;
    private int duration;
    /**
     * The Date setters and getters share the caller's Date object instead of copying it.
     */
    private Date lastModifyTime;

    public int getDuration() {
        return duration;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public String getName() {
        return name;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
