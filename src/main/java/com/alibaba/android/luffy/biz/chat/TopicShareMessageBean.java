/*
 * Serializable holder for a shared topic's cover URL, id, name, post count, post list and sender
 * count; setters store values unchecked.
 */
package com.alibaba.android.luffy.biz.chat;

import java.io.Serializable;

public class TopicShareMessageBean implements Serializable{

    private String coverUrl;
    private long id;
    private String name;
    /**
     * The counts are plain ints with no range check, so a negative value is stored as given.
     */
    private int postCount;
    /**
     * The post list is kept as one String; this class does not parse or split it.
     */
    private String postList;
    private int senderCount;

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPostCount() {
        return postCount;
    }

    public String getPostList() {
        return postList;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setPostList(String postList) {
        this.postList = postList;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

}
