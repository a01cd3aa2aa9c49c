/*
 * Carries one topic record as a Serializable bean: ids, name and description texts, post and
 * sender counters, a list order, a state string and create and modify times. Its accessors copy
 * field values in and out with no checks.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

public class PostTopicBean implements Serializable {
    /**
     * id and dkTopicId are separate longs that both read 0 until set, so a 0 cannot tell an unset
     * id from a real one.
     */
    private long id;
    private String name;
    private String description;
    private long dkTopicId;
    private int postCount;
    /**
     * The Date getters and setters pass the same Date object in and out, so changing a returned
     * Date changes the one held here; either Date may be null.
     */
    private Date gmtCreate;
    private Date gmtModified;
    private String coverUrl;
    private int senderCount;
    /**
     * listOrder is only stored; this class does no sorting by it.
     */
    private int listOrder;
    private String state;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public long getDkTopicId() {
        return dkTopicId;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public long getId() {
        return id;
    }

    public int getListOrder() {
        return listOrder;
    }

    public String getName() {
        return name;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public String getState() {
        return state;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDkTopicId(long dkTopicId) {
        this.dkTopicId = dkTopicId;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public void setState(String state) {
        this.state = state;
    }
}
