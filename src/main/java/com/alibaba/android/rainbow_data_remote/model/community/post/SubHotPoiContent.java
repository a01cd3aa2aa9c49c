/*
 * Serializable summary of one point of interest in a hot list: its id, name and cover, its post
 * and sender counts, and a flag marking it as new.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;

public class SubHotPoiContent implements Serializable{
    private String poiId;
    private String poiName;
    private String poiCover;
    /**
     * Boxed Long, so an absent post count stays null and getPoiPostCount can return null; unboxing
     * that into a long throws. senderCount is a primitive int and reads 0 when absent.
     */
    private Long poiPostCount;
    private int senderCount;
    private boolean newPoi; //是否为新店

    public String getPoiCover() {
        return poiCover;
    }

    public void setPoiCover(String poiCover) {
        this.poiCover = poiCover;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public Long getPoiPostCount() {
        return poiPostCount;
    }

    public void setPoiPostCount(Long poiPostCount) {
        this.poiPostCount = poiPostCount;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public boolean isNewPoi() {
        return newPoi;
    }

    public void setNewPoi(boolean newPoi) {
        this.newPoi = newPoi;
    }
}
