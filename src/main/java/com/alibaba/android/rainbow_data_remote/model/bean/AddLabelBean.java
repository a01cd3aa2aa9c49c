/*
 * Serializable carrier for a label result keyed by a user id and a face id, holding lighted and
 * disclose flags, a face count and an invite code, each behind a getter and setter pair.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class AddLabelBean implements Serializable {
    private long uid;
    private String faceId;
    private boolean lighted;
    private boolean disclose;
    private int faceCount;
    private String inviteCode;

    public int getFaceCount() {
        return faceCount;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public long getUid() {
        return uid;
    }

    public boolean isDisclose() {
        return disclose;
    }

    public boolean isLighted() {
        return lighted;
    }

    public void setDisclose(boolean disclose) {
        this.disclose = disclose;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setLighted(boolean lighted) {
        this.lighted = lighted;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // inviteCode is left out of this text, so two beans differing only in invite code print
        // alike; the lighted field is printed under the label isLighted.
        return "AddLabelBean{" +
                "uid=" + uid +
                ", faceId='" + faceId + '\'' +
                ", isLighted=" + lighted +
                ", disclose=" + disclose +
                ", faceCount=" + faceCount +
                '}';
    }
}
