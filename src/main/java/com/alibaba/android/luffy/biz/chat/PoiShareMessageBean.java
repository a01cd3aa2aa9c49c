/*
 * Holds the fields of a shared POI message as a Serializable bean with plain getters and setters:
 * ids and names for the AOI and POI, a picture, the post list kept as a single string, and two
 * counts. It does no validation.
 */
package com.alibaba.android.luffy.biz.chat;

import java.io.Serializable;

public class PoiShareMessageBean implements Serializable {

    private String aoiCity;
    private String aoiId;
    private String aoiName;
    private String poiId;
    private String poiName;
    private String poiPic;
    /**
     * Stored as one String, not as a list, so any parsing of it happens in the code that reads it.
     */
    private String postList;
    /**
     * Count fields default to 0 when they are never set, while the String fields stay null.
     */
    private int poiPostCount;
    private int senderCount;

    public String getAoiCity() {
        return aoiCity;
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getPoiPic() {
        return poiPic;
    }

    public int getPoiPostCount() {
        return poiPostCount;
    }

    public String getPostList() {
        return postList;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public void setAoiCity(String aoiCity) {
        this.aoiCity = aoiCity;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPoiPic(String poiPic) {
        this.poiPic = poiPic;
    }

    public void setPoiPostCount(int poiPostCount) {
        this.poiPostCount = poiPostCount;
    }

    public void setPostList(String postList) {
        this.postList = postList;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }
}
