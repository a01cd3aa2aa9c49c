/*
 * getInstance logs a debug line and returns null on every call, so each caller must check for null
 * before using the result.
 */
package com.alibaba.security.biometrics.facerecognition;

import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 创建人脸比对器。比对算法库不在本应用中，所以没有可用的比对器，返回 null（调用方按比对失败处理）。
 */
public class FaceRecognizerFactory {
    public static IFaceRecognizer getInstance() {
        LogUtil.debug("FaceRecognizerFactory", "[getInstance] no face recognizer available");
        return null;
    }
}
