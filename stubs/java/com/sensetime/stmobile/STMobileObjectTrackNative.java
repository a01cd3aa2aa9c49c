// Stand-in for the SenseME SDK's object tracker. The SDK's native library and licence are not
// here: createInstance refuses with ST_E_INVALID_AUTH and tracking finds nothing (null).
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STRect;

public class STMobileObjectTrackNative {
    public int createInstance() {
        return STCommon.ST_E_INVALID_AUTH;
    }

    public int setTarget(byte[] imageData, int format, int width, int height, STRect rect) {
        return STCommon.ST_E_HANDLE;
    }

    public STRect objectTrack(byte[] imageData, int format, int width, int height, float[] score) {
        return null;
    }

    public void reset() {
    }

    public void destroyInstance() {
    }
}
