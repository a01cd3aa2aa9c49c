/*
 * Serializable holder for two strings, a cover and a video, read and written through plain
 * accessors; the empty constructor leaves both null until a setter runs.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;

public class AnimojiHelpBean implements Serializable {
    private String cover;
    private String video;

    public AnimojiHelpBean() {

    }

    public String getCover() {
        return cover;
    }

    public String getVideo() {
        return video;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
