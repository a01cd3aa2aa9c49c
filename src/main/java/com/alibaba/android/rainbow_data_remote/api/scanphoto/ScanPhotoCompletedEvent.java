/*
 * Carries a face count and a status string together. Both are set only in the constructor and are
 * read through getters.
 */
package com.alibaba.android.rainbow_data_remote.api.scanphoto;

/**
 * 新匹配的人脸数
 */

public class ScanPhotoCompletedEvent {
    private int newFaceCount;
    private String status;

    public ScanPhotoCompletedEvent(int newFaceCount, String status) {
        this.newFaceCount = newFaceCount;
        this.status = status;
    }

    public int getNewFaceCount() {
        return newFaceCount;
    }

    public String getStatus() {
        return status;
    }
}
