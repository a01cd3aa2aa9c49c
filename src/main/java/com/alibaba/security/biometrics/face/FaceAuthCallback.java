/*
 * Base callback for a face authentication run that holds the latest FaceDetectResult and a numeric
 * outcome state. Subclasses must implement onFaceDetected; onMessage and onError are empty hooks,
 * and onSuccess records STATE_SUCCESS. The state starts at STATE_IDLE and, in the code shown,
 * changes through onSuccess or setState, so callers read it with getState to see how the run
 * ended.
 */
package com.alibaba.security.biometrics.face;

import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;

public abstract class FaceAuthCallback implements AuthContext.AuthCallback {
    /**
     * 刚new 还没init
     */
    public static final int STATE_IDLE = 0;

    /**
     * 人脸识别成功END
     */
    public static final int STATE_SUCCESS = 1;

    /**
     * 人脸识别失败END
     */
    public static final int STATE_FAILED = 2;

    /**
     * 0：刚new 还没init
     * 1：人脸识别成功END
     * 2：人脸识别失败END
     */
    protected int state = 0;

    /**
     * Starts as null until setFaceDetectResult is called, so getFaceDetectResult can return null.
     */
    protected FaceDetectResult faceDetectResult = null;

    @Override
    public void onMessage(AuthContext context, String message, Bundle extras) {
    }

    public abstract void onFaceDetected(AuthContext context, FaceDetectResult result, DetectFrame frame);

    public FaceDetectResult getFaceDetectResult() {
        return faceDetectResult;
    }

    public void setFaceDetectResult(FaceDetectResult faceDetectResult) {
        this.faceDetectResult = faceDetectResult;
    }

    /**
     * 人脸识别成功记录状态
     */
    @Override
    public void onSuccess(AuthContext context, Bundle data) {
        state = STATE_SUCCESS;
    }

    /**
     * Leaves state unchanged, so STATE_FAILED is reached only through setState or an override.
     */
    @Override
    public void onError(AuthContext context, int errorCode, Bundle data) {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
