/*
 * Holds one detection result as an image id and an ossUrl string; ScanPhotoService collects these
 * from upload callbacks and sends them as JSON in the uploadImages request parameter.
 */
package com.alibaba.android.luffy.biz.scanphoto;

import java.io.Serializable;

public class SmartAlbumImageBean implements Serializable {
    private String imageId;
    private String ossUrl;

    public SmartAlbumImageBean(String imageId, String ossUrl) {
        this.imageId = imageId;
        this.ossUrl = ossUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }
}
