/*
 * Holds a shared post message as a Serializable bean with plain getters and setters: the sender's
 * avatar and name, a message type string, the post id, a description and a thumbnail. It does no
 * checks.
 */
package com.alibaba.android.luffy.biz.chat;

import java.io.Serializable;

public class PostShareMessageBean implements Serializable {
    private String avatar;
    /**
     * Kept as free text; this bean does not restrict which values it can take.
     */
    private String msgType;
    private String name;
    private String postDesc;
    /**
     * A long that defaults to 0 when unset, while the String fields stay null.
     */
    private long postId;
    private String thumbnail;

    public String getAvatar() {
        return avatar;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public String getPostDesc() {
        return postDesc;
    }

    public long getPostId() {
        return postId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostDesc(String postDesc) {
        this.postDesc = postDesc;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
