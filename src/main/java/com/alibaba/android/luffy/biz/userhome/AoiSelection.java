package com.alibaba.android.luffy.biz.userhome;

/**
 * Holds an aoi id together with whether the selection was cancelled.
 */
public class AoiSelection {
    private String aoiId;
    private boolean cancel;

    public AoiSelection(boolean cancel, String id) {
        this.cancel = cancel;
        aoiId = id;
    }

    public String getAoiId() {
        return aoiId;
    }

    public boolean isCancel() {
        return cancel;
    }
}
