// Stand-in for the SenseME SDK's beautify filter. The SDK's native library and licence are not
// here: createInstance refuses with ST_E_INVALID_AUTH and processing answers ST_E_HANDLE, so the
// callers keep the unbeautified picture.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STBeautifyNative {
    public int createInstance() {
        return STCommon.ST_E_INVALID_AUTH;
    }

    public int setParam(int type, float value) {
        return STCommon.ST_E_HANDLE;
    }

    public int processTexture(int textureIn, int width, int height, STHumanAction humanAction, int textureOut,
                              STHumanAction humanActionOut) {
        return STCommon.ST_E_HANDLE;
    }

    public int processBufferNotInGLContext(byte[] imageIn, int inFormat, int width, int height, STHumanAction humanAction,
                                           byte[] imageOut, int outFormat, STHumanAction humanActionOut) {
        return STCommon.ST_E_HANDLE;
    }

    public void destroyBeautify() {
    }
}
