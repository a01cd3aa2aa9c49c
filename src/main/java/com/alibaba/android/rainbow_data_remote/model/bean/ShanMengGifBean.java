/*
 * Serializable holder with plain getters and setters; nothing here checks or derives any field.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * A GIF from the GIF search, with its original rendition.
 */
public class ShanMengGifBean implements Serializable {
    private String name;
    /**
     * filesize is a long, 0 when unset.
     */
    private long filesize;
    /**
     * Held by reference and null until set, so callers must check it before reading the rendition.
     */
    private ShanMengGifItemBean origin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public ShanMengGifItemBean getOrigin() {
        return origin;
    }

    public void setOrigin(ShanMengGifItemBean origin) {
        this.origin = origin;
    }
}
