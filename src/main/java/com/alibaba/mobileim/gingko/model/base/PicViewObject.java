package com.alibaba.mobileim.gingko.model.base;

import java.io.Serializable;

/**
 * A picture handed to the multi-picture viewer: its id, preview and full url, and its type
 * (1 a still picture, 4 a GIF).
 */
public class PicViewObject implements Serializable {

    private long picId;
    private String picPreViewUrl;
    private String picUrl;
    private int picType;

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public String getPicPreViewUrl() {
        return picPreViewUrl;
    }

    public void setPicPreViewUrl(String picPreViewUrl) {
        this.picPreViewUrl = picPreViewUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }
}
