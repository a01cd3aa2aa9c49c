/*
 * Static holder of the face-recognition API key and secret and of a storage directory taken from
 * RainbowFileUtil.HIDDEN_ROOT_DIR, each read through its own getter.
 */
package com.alibaba.android.luffy.facedetect;

import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;

public class ApiCredentials {
    // 人脸识别API授权Key和Secret
    private static final String apiKey = "YOUR_FACE_API_KEY";
    private static final String apiSecret = "YOUR_FACE_API_SECRET";
    private static final String dirPath = RainbowFileUtil.HIDDEN_ROOT_DIR; //存储路径

    public static String getDIRPath() {
        return dirPath;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getApiSecret() {
        return apiSecret;
    }

}
