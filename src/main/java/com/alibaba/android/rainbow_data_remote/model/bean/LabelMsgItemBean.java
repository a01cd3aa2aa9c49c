/*
 * Holds one label message: its id, the sender's id, name and avatar, the content text, read and
 * disclose flags, and a creation Date. Values pass through getters and setters without checks or
 * copying, so a Date set here is shared with the caller and later changes to it show up in the
 * bean.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 *     id          : 标签消息id
 *     senderId    : 发送者id.
 *     senderName  : 发送者name.
 *     senderAvatar: 发送者头像url.
 *     content     : 消息内容.
 *     read        : 是否已读;
 *     disclose    : 是否已屏蔽;
 *     gmtCreate   : 创建日期;
 * </pre>
 */
public class LabelMsgItemBean implements Serializable {
    private long id;
    private long senderId;
    private String senderName;
    private String senderAvatar;
    private String content;
    /**
     * Both flags default to false, so a bean built field by field reads with both flags false
     * until their setters run.
     */
    private boolean read;
    private boolean disclose;
    private Date gmtCreate;

    public String getContent() {
        return content;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public long getId() {
        return id;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public boolean isDisclose() {
        return disclose;
    }

    public boolean isRead() {
        return read;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisclose(boolean disclose) {
        this.disclose = disclose;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
