/*
 * Provides a face detector for BIO_FACE requests that ask for face detection only. On first use,
 * getDetector builds one FaceLivenessDetector with this object as its listener, then caches it and
 * returns the same instance on later calls.
 */
package com.alibaba.security.biometrics.build;

import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

/**
 * 活体检测处理器
 */
public class FaceDetectProcessor2 extends FaceDetectProcessor implements LivenessDetector.DetectListener {
    protected LivenessDetector detector;

    @Override
    protected boolean matchesAuthType(AuthContext context) {
        // Requires K_FACEDETECT_ONLY to be true, the opposite of FaceLivenessProcessor's test, so
        // the two never match the same request.
        return context != null
            && context.getAuthParams() != null
            && context.getAuthType() == AuthContext.AuthType.BIO_FACE
            && context.getAuthParams().getBoolean("K_FACEDETECT_ONLY");
    }

    @Override
    protected LivenessDetector getDetector(AuthContext context) {
        // On CPUs without NEON it returns null and builds nothing.
        if (!CpuUtil.supportsNeon()) { return null; }

        if (detector == null) {
            DetectConfig config = new DetectConfig();
            config.setMinFaceSize(100);
            config.setTimeout(60 * 1000);

            detector = new FaceLivenessDetector(config);
            detector.setDetectListener(this);

            Bundle bundle = new Bundle();
            bundle.putFloat("validRegionTop", 0.15f);
            bundle.putFloat("validRegionBottom", 0.85f);
            boolean ret = detector.init(context.getContext(), bundle);
            // init is tried twice. If both attempts fail, the field is cleared so the next call
            // starts over, and the RuntimeException reaches the caller.
            if (!ret) {
                // 初始化失败时重试一次
                ret = detector.init(context.getContext(), bundle);
            }
            if (!ret) {
                detector = null;
                throw new RuntimeException("Unable to init FaceLivenessDetector");
            }

            // A fresh detector is reset and switched to AIMLESS before it is first returned.
            detector.reset();
            detector.changeDetectType(LivenessDetector.DetectType.AIMLESS);
        }

        return detector;
    }

    public void onSuccess(int statusCode, Bundle statusInfo) {
    }

    @Override
    public void onError(int errorCode, Bundle errorInfo) {
    }

    @Override
    public void onDetectFailed(int warningCode, Bundle warningInfo) {
    }
}
