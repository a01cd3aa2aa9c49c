/*
 * Holds one media item found on the device: an image or video with its id, path, pixel size, byte
 * size, add time, MIME type and thumbnail. It also keeps flags for whether the user's own face is
 * in it and whether it is a video. Being Serializable, it can be put into an Intent or Bundle as a
 * Serializable extra.
 */
package com.alibaba.android.luffy.biz.faceverify.model;

import java.io.Serializable;

/**
 * A picture or video of the device's media store: path, size, times, and whether the user's own
 * face was found in it.
 */
public class ImageBean implements Serializable {
    private int id;
    private String path;
    private int width;
    private int height;
    private long size;
    private long addTime;
    private String mimeType;
    /**
     * Stays false until setYourself is called; nothing in this class works it out.
     */
    private boolean yourself;
    private boolean verify;
    /**
     * video and duration are set separately, and nothing here ties one to the other.
     */
    private boolean video;
    private long duration;
    private String thumbnail;
    private int thumbnailId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isYourself() {
        return yourself;
    }

    public void setYourself(boolean yourself) {
        this.yourself = yourself;
    }

    public boolean isVerify() {
        return verify;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailId(int thumbnailId) {
        this.thumbnailId = thumbnailId;
    }
}
