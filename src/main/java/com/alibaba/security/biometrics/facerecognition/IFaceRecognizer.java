/*
 * Recognizer contract: init returns an int code, getStatus reports an int state, and recognize
 * compares one frame with template bytes.
 */
package com.alibaba.security.biometrics.facerecognition;

import android.content.Context;
import android.os.Bundle;

/**
 * 人脸比对：把采集图像与模板图像比对
 */
public interface IFaceRecognizer {
    int getStatus();

    int init(Context context, Bundle params);

    FaceRecognitionResult recognize(byte[] imageData, int width, int height, int angle, byte[] templateData);
}
