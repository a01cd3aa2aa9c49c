/*
 * Video message body that adds cover and resource strings, duration, an id, picW, picH and size.
 * It keeps the base content accessors, so its content starts as the empty string.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

public class RBVideoMsgBody extends RBMessageBody {
    private String cover;
    private int duration;
    private long id;
    private int picH;
    private int picW;
    private String resource;
    private int size;

    public String getCover() {
        return this.cover;
    }

    public int getDuration() {
        return this.duration;
    }

    /**
     * id is a long, while size, duration, picW and picH are ints; none of them is checked for zero
     * or negative values.
     */
    public long getId() {
        return this.id;
    }

    public int getPicH() {
        return this.picH;
    }

    public int getPicW() {
        return this.picW;
    }

    public String getResource() {
        return this.resource;
    }

    public int getSize() {
        return this.size;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPicH(int picH) {
        this.picH = picH;
    }

    public void setPicW(int picW) {
        this.picW = picW;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
