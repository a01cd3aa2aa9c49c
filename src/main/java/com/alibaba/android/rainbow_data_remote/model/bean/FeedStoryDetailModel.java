/*
 * Holds one story's summary as Serializable state: story id, uid, name, cover URL, a share flag, a
 * days count and a creation time, each behind a plain getter and setter.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class FeedStoryDetailModel implements Serializable {
    private String coverUrl;
    private long days;
    /**
     * gmtCreate is a raw long here, unlike the Date-typed gmtCreate in other beans in this
     * package, and this class does not fix its unit.
     */
    private long gmtCreate;
    private String name;
    private boolean shareFlag;
    private long storyId;
    private long uid;

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getDays() {
        return days;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getName() {
        return name;
    }

    public long getStoryId() {
        return storyId;
    }

    public long getUid() {
        return uid;
    }

    public boolean isShareFlag() {
        return shareFlag;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDays(long days) {
        this.days = days;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
