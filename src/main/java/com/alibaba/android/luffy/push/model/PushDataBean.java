/*
 * Serializable root of a push payload: the notification part in aps, custom fields in exts, and a
 * message id. The fields are public and also have plain accessors, which neither validate nor
 * replace null values.
 */
package com.alibaba.android.luffy.push.model;

import java.io.Serializable;

/**
 * 推送消息数据结构
 */
public class PushDataBean implements Serializable {
    public NotificationBean aps;
    public PushExtras exts; // 自定义数据
    public String messageId;

    public NotificationBean getAps() {
        return aps;
    }

    public PushExtras getExts() {
        return exts;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setAps(NotificationBean aps) {
        this.aps = aps;
    }

    public void setExts(PushExtras exts) {
        this.exts = exts;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
