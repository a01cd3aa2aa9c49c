/*
 * Holds one user's story: its id, the owner's id and name, a day count, the creation time as a
 * long and a cover image URL. Unlike the neighbouring beans, it does not implement Serializable,
 * so writing it with Java serialization throws NotSerializableException.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

public class UserStoryBean {
    private long storyId;
    private long uid;
    private String name;
    /**
     * No range is enforced, so zero or negative values are stored as given.
     */
    private int days;
    private long gmtCreate;
    private String coverUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDays() {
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

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
