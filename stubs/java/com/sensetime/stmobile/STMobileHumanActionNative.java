// Stand-in for the SenseME SDK's human action (face/body) detector. The SDK's native library and
// licence are not here: createInstance refuses with ST_E_INVALID_AUTH, and detection finds nothing.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {
    public int createInstance(String modelPath, int config) {
        return STCommon.ST_E_INVALID_AUTH;
    }

    public int setParam(int type, float value) {
        return STCommon.ST_E_HANDLE;
    }

    public STHumanAction humanActionDetect(byte[] imgData, int imageFormat, long detectConfig, int rotate,
                                           int imageWidth, int imageHeight) {
        return null;
    }

    public void destroyInstance() {
    }
}
