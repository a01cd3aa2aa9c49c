/*
 * Serializable single-field holder; the url is null until setUrl stores it, and it is never
 * checked.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * One face image.
 */
public class FaceImageListBean implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
