/*
 * Minimal area record: id, name and a badge flag.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * @description: aoi的简单数据结构
 **/
public class AoiIndexBean implements Serializable {

    /**
     * Protected, unlike hasBadge, so subclasses can read and write id and name directly.
     */
    protected String aoiId;
    protected String aoiName;

    private boolean hasBadge;

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    /**
     * Reads the flag set by setHasBadge; false until then.
     */
    public boolean hasBadge() {
        return hasBadge;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setHasBadge(boolean hasBadge) {
        this.hasBadge = hasBadge;
    }
}
