/*
 * Plain mutable holder for one media bucket: its name, a cover image path and an item count. Each
 * field has a getter and setter with no validation, and the fields stay null or 0 until set.
 */
package com.alibaba.android.luffy.biz.faceverify.model;

public class BucketBean {

    String bucketName;

    String bucketCoverPath;

    int itemCount;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketCoverPath() {
        return bucketCoverPath;
    }

    public void setBucketCoverPath(String bucketCoverPath) {
        this.bucketCoverPath = bucketCoverPath;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
