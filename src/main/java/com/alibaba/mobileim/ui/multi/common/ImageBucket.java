package com.alibaba.mobileim.ui.multi.common;

import java.util.List;

/**
 * A folder (bucket) of the gallery: its id and name, how many items it holds and those loaded.
 */
public class ImageBucket {

    private String bucketId;
    private String bucketName;
    private int count;
    private List<ImageItem> imageList;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageItem> imageList) {
        this.imageList = imageList;
    }
}
