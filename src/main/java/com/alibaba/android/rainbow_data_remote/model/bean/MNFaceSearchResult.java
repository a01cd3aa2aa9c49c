/*
 * Pairs one UserFaceSearchBean with the MNFaceRectBean for the same result. Both references start
 * null and stay null until their setters run.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class MNFaceSearchResult implements Serializable {
    private UserFaceSearchBean faceInfoModel;
    private MNFaceRectBean faceRect;

    public UserFaceSearchBean getFaceInfoModel() {
        return faceInfoModel;
    }

    public MNFaceRectBean getFaceRect() {
        return faceRect;
    }

    public void setFaceInfoModel(UserFaceSearchBean faceInfoModel) {
        this.faceInfoModel = faceInfoModel;
    }

    public void setFaceRect(MNFaceRectBean faceRect) {
        this.faceRect = faceRect;
    }
}
