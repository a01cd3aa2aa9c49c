/*
 * Carries a FaceBean list together with a long nextCursor and uid and uuid strings in a
 * Serializable bean whose accessors pass values straight through.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

public class SmartAlbumBean implements Serializable{
    private String uid;
    private String uuid;
    /**
     * nextCursor reads 0 until set; the bean neither steps nor validates it and only stores what
     * it is given.
     */
    private long nextCursor;

    private List<FaceBean> faceList;

    public List<FaceBean> getFaceList() {
        return faceList;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    public String getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFaceList(List<FaceBean> faceList) {
        this.faceList = faceList;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
