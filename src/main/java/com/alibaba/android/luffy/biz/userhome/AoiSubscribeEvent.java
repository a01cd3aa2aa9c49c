package com.alibaba.android.luffy.biz.userhome;

/**
 * Holds an aoi id together with whether the subscription was cancelled.
 */
public class AoiSubscribeEvent {
    private String aoiId;
    private boolean cancel;

    public AoiSubscribeEvent(boolean cancel, String id) {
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
