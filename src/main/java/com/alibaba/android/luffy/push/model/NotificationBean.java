/*
 * Serializable holder for a push message's notification part: an alert with a title and a body,
 * plus sound and badge strings, each behind plain getters and setters. NotificationContents is a
 * non-static inner class. Every instance therefore holds a reference to a NotificationBean and can
 * only be created through one, and serializing the contents also serializes that outer bean.
 */
package com.alibaba.android.luffy.push.model;

import java.io.Serializable;

/**
 * 推送消息数据结构
 */
public class NotificationBean implements Serializable {
    public class NotificationContents implements Serializable {
        private String title;
        private String body;

        public String getBody() {
            return body;
        }

        public String getTitle() {
            return title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Public, and also reachable through getAlert and setAlert; it is null until assigned.
     */
    public NotificationContents alert;// 通知正文
    private String sound;// 音频
    private String badge;// ios 角标

    public NotificationContents getAlert() {
        return alert;
    }

    public String getBadge() {
        return badge;
    }

    public String getSound() {
        return sound;
    }

    public void setAlert(NotificationContents alert) {
        this.alert = alert;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
