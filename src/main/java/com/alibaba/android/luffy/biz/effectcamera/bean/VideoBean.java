/*
 * Video implementation of IMedia, holding the local clip path plus a separate preview path,
 * dimensions, size, duration, ratio, rotation, mode, filter name, sticker and saved flag. Unlike
 * PictureBean, the preview path is its own field and is not derived from the clip path. All values
 * are plain storage, set through setters after construction.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;

public class VideoBean extends IMedia implements Serializable {
    private String path;
    private int width, height;
    /**
     * Duration is a long, unlike the int size and dimensions; it stays 0 until setDuration is
     * called.
     */
    private long duration;
    private int size;

    private int ratio;
    private int rotation = 0;
    private String filterName;

    private int mode;

    /**
     * Only VideoBean has a sticker; the field is plain storage and nothing in this class reads it.
     */
    private String sticker;
    /**
     * Null until setPreviewPath is called, so getPreviewPath can return null even when path is
     * set.
     */
    private String previewPath;
    /**
     * Starts false; isSaved reports it and setSaved changes it.
     */
    private boolean saved = false;

    @Override
    public int getType() {
        return IMedia.TYPE_VIDEO;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getPreviewPath() {
        return previewPath;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public int getRatio() {
        return ratio;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    @Override
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Stores the value, unlike PictureBean, so the preview can be a different file from the clip.
     */
    @Override
    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
