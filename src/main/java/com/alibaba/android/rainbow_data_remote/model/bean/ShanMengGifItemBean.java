/*
 * Keeps four image strings, a gif and a webp each with a still variant, plus the int values h and
 * w, in a Serializable bean with direct accessors.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class ShanMengGifItemBean implements Serializable {
    private String gif;
    private String gifStill;
    private String webp;
    private String webpStill;
    private int h;
    private int w;

    public String getGif() {
        return gif;
    }

    /**
     * The still-variant accessors use underscore names, getGif_still and getWebp_still with
     * matching setters, while the fields are gifStill and webpStill, so bean introspection by
     * accessor name sees properties called gif_still and webp_still.
     */
    public String getGif_still() {
        return gifStill;
    }

    public int getH() {
        return h;
    }

    public int getW() {
        return w;
    }

    public String getWebp() {
        return webp;
    }

    public String getWebp_still() {
        return webpStill;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public void setGif_still(String gifStill) {
        this.gifStill = gifStill;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }

    public void setWebp_still(String webpStill) {
        this.webpStill = webpStill;
    }
}
