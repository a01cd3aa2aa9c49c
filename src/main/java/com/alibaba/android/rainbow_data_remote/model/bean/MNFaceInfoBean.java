/*
 * Holds a face id, a name and an int uid; unlike the neighbouring beans, it does not implement
 * Serializable.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

public class MNFaceInfoBean {
    private String faceId;
    private String name;
    /**
     * uid is an int here, while other beans in this package keep uids as long.
     */
    private int uid;

    public String getFaceId() {
        return faceId;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
