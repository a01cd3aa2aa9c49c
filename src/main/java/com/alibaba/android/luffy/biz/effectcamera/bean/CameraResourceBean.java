/*
 * Serializable record of a camera type plus filter, makeup and sticker ids, each set and read
 * through plain accessors. Nothing gives them defaults, so an unset id reads as 0 and an unset
 * camera type as 0.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import java.io.Serializable;

public class CameraResourceBean implements Serializable {
    private int cameraType;
    private long filterId;
    private long makeupId;
    private long stickerId;

    public int getCameraType() {
        return cameraType;
    }

    public long getFilterId() {
        return filterId;
    }

    public long getMakeupId() {
        return makeupId;
    }

    public long getStickerId() {
        return stickerId;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    public void setMakeupId(long makeupId) {
        this.makeupId = makeupId;
    }

    public void setStickerId(long stickerId) {
        this.stickerId = stickerId;
    }

    /**
     * Prints the three ids before the camera type, in the order filter, sticker, makeup, which
     * differs from the declaration order.
     */
    @Override
    public String toString() {
        return "CameraResourceBean{" +
                "filterId=" + filterId +
                ", stickerId=" + stickerId +
                ", makeupId=" + makeupId +
                ", cameraType=" + cameraType +
                '}';
    }
}
