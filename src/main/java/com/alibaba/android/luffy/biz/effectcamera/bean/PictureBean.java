/*
 * Photo implementation of IMedia: a plain holder for the local file path, dimensions, size, ratio,
 * rotation, mode, filter name and saved flag, all filled in through setters after construction. A
 * photo has no separate preview file, so the preview path follows the main path.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;

public class PictureBean extends IMedia implements Serializable {

    private String path;
    private int width, height;
    private int size;

    private int ratio;

    private int mode;

    /**
     * Rotation starts at 0 and saved at false until their setters are called.
     */
    private int rotation = 0;
    private String filterName;
    private boolean saved = false;

    @Override
    public int getType() {
        return IMedia.TYPE_PIC;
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

    /**
     * Returns the main path, since this class keeps no preview field.
     */
    @Override
    public String getPreviewPath() {
        return path;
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

    @Override
    public int getMode() {
        return mode;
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

    /**
     * Ignores its argument, so getPreviewPath keeps returning whatever setPath stored.
     */
    @Override
    public void setPreviewPath(String path) {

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

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Photos have no duration, so this is always 0.
     */
    @Override
    public long getDuration() {
        return 0;
    }
}
