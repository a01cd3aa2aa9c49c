/*
 * Stand-in for libjni_stface_api.so (SenseTime face SDK, com.sensetime.faceapi): no model and no
 * licence here. Every create call answers a 0 handle, detection finds no face (null), and each
 * result-code slot and int answer is ST_E_FAIL (-4); the licence calls answer ST_E_INVALID_AUTH (-13).
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCreateDetector(JNIEnv *env, jclass clazz, jstring model, jint config, jintArray ResultCode) {
    if (ResultCode != NULL && (*env)->GetArrayLength(env, ResultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, ResultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDetect(JNIEnv *env, jclass clazz, jlong handle, jobject image, jint config, jintArray ResultCode) {
    if (ResultCode != NULL && (*env)->GetArrayLength(env, ResultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, ResultCode, 0, 1, &code);
    }
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDetectBytes(JNIEnv *env, jclass clazz, jlong handle, jbyteArray data, jint pixel_format, jint width, jint height, jint stride, jint config, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDestroyDetector(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT jfloat JNICALL Java_com_sensetime_faceapi_StFaceLibrary_getDetectThreshold(JNIEnv *env, jclass clazz, jlong handle, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_setDetectThreshold(JNIEnv *env, jclass clazz, jlong handle, jfloat threshold, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
}

JNIEXPORT jlong JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCreateTrack(JNIEnv *env, jclass clazz, jstring model, jint config, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_sensetime_faceapi_StFaceLibrary_setTrackCountLimit(JNIEnv *env, jclass clazz, jlong handle, jint count, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return -4;
}

JNIEXPORT jobjectArray JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceTrack(JNIEnv *env, jclass clazz, jlong handle, jobject image, jint detect_interval, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceTrackBytes(JNIEnv *env, jclass clazz, jlong handle, jbyteArray data, jint pixel_format, jint width, jint height, jint strides, jint detect_interval, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDestroyTrack(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT jobject JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceGetFeature(JNIEnv *env, jclass clazz, jlong handle, jobject image, jobject faceInfo, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceGetFeatureBytes(JNIEnv *env, jclass clazz, jlong handle, jbyteArray data, jint pixel_format, jint width, jint height, jint strides, jobject faceInfo, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return NULL;
}

JNIEXPORT jfloat JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCompareFaceFeature(JNIEnv *env, jclass clazz, jlong handle, jobject feature1, jobject feature2, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceReleaseFeatures(JNIEnv *env, jclass clazz, jobject feas) {
}

JNIEXPORT jint JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceSearchFaceFromList(JNIEnv *env, jclass clazz, jlong handle, jobjectArray faceFeaturelist, jobject faceFeature, jint threshold, jintArray maxFaceIndex, jfloatArray maxScore, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return -4;
}

JNIEXPORT jbyteArray JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceSerializeFeature(JNIEnv *env, jclass clazz, jobject fea, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDeserializeFeature(JNIEnv *env, jclass clazz, jbyteArray b, jobject fea) {
}

JNIEXPORT jlong JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCreateVerify(JNIEnv *env, jclass clazz, jstring model, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDestroyVerify(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT jint JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceGetVerifyVersion(JNIEnv *env, jclass clazz, jlong handle) {
    return -4;
}

JNIEXPORT jint JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceGetVerifyLength(JNIEnv *env, jclass clazz, jlong handle) {
    return -4;
}

JNIEXPORT jlong JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCreateMultiVerify(JNIEnv *env, jclass clazz, jlong handle, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCreateClustering(JNIEnv *env, jclass clazz, jstring model, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceClustering(JNIEnv *env, jclass clazz, jlong handle, jobjectArray faceFeaturelist, jintArray classResult) {
    return -4;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDestroyClustering(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT jlong JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCreateAttribute(JNIEnv *env, jclass clazz, jstring model, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceAttribute(JNIEnv *env, jclass clazz, jlong handle, jobject image, jobject faceInfo, jintArray attributeArray, jintArray emotionArray, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceAttributeBytes(JNIEnv *env, jclass clazz, jlong handle, jbyteArray data, jint pixel_format, jint width, jint height, jint strides, jobject faceInfo, jintArray attributeArray, jintArray emotionArray, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDestroyAttribute(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT jlong JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceCreateDeWatermark(JNIEnv *env, jclass clazz, jstring model, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDeWatermarkBytes(JNIEnv *env, jclass clazz, jlong handle, jbyteArray imgData, jbyteArray imgOutBuffer, jint pixelFormat, jint inputImageWidth, jint inputImageHeight, jint strides, jint outputQuality, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = -4;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_stFaceDestroyDeWatermark(JNIEnv *env, jclass clazz, jlong handle) {
}

JNIEXPORT jint JNICALL Java_com_sensetime_faceapi_StFaceLibrary_initPublicLicense(JNIEnv *env, jclass clazz, jstring license, jstring licensePath) {
    return -13;
}

JNIEXPORT jint JNICALL Java_com_sensetime_faceapi_StFaceLibrary_addLeafLicense(JNIEnv *env, jclass clazz, jstring license) {
    return -13;
}

JNIEXPORT void JNICALL Java_com_sensetime_faceapi_StFaceLibrary_nativeClassInit(JNIEnv *env, jclass clazz) {
}
