/*
 * Stand-in for libpixelai_android.so (PixelAI face, body, hand, hair and scene detection,
 * com.taobao.android.pixelai): no model here. Every create call answers a 0 handle, every
 * detection finds nothing (null).
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_BodyDetectImp_nPixelaiDlBodyCreate(JNIEnv *env, jobject thiz, jstring moduleDir, jint maxThreadNum) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_BodyDetectImp_nPixelaiDlBodyDestroy(JNIEnv *env, jobject thiz, jlong body) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_BodyDetectImp_nPixelaiDlBodyDetect(JNIEnv *env, jobject thiz, jlong body, jbyteArray data, jint width, jint height, jint stride, jint format, jint orientation) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_FaceDetectionImp_nPixelaiDlFaceCreate(JNIEnv *env, jobject thiz, jstring moduleDir, jstring modelName, jint format) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_FaceDetectionImp_nPixelaiDlFaceDestroy(JNIEnv *env, jobject thiz, jlong face) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_FaceDetectionImp_nPixelaiDlFaceDetect(JNIEnv *env, jobject thiz, jlong face, jbyteArray data, jint width, jint height, jint stride, jint format, jint orientation, jlong result, jint flag, jint threshold) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_HairSegmentationImp_nPixelaiDlSegmentCreate(JNIEnv *env, jobject thiz, jstring moduleDir, jstring modelName, jstring level, jstring device) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_HairSegmentationImp_nPixelaiDlSegmentDetect(JNIEnv *env, jobject thiz, jlong segment, jbyteArray data, jint width, jint height, jint stride, jint format) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_HairSegmentationImp_nPixelaiDlSegmentDestroy(JNIEnv *env, jobject thiz, jlong segment) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_HandDetectImp_nPixelaiDlHandCreate(JNIEnv *env, jobject thiz, jstring moduleDir, jstring modelName, jint format) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_HandDetectImp_nPixelaiDlHandDestroy(JNIEnv *env, jobject thiz, jlong face) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_HandDetectImp_nPixelaiDlHandDetect(JNIEnv *env, jobject thiz, jlong face, jbyteArray data, jint width, jint height, jint stride, jint format, jint orientation) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_SceneRecognitionImp_nPixelaiDlSceneCreate(JNIEnv *env, jobject thiz, jstring modelPath) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_pixelai_SceneRecognitionImp_nPixelaiDlSceneDestroy(JNIEnv *env, jobject thiz, jlong scene) {
    return 0;
}

JNIEXPORT jfloatArray JNICALL Java_com_taobao_android_pixelai_SceneRecognitionImp_nPixelaiDlSceneDetect(JNIEnv *env, jobject thiz, jlong scene, jbyteArray data, jint width, jint height, jint stride, jint format, jint gpuSize) {
    return NULL;
}
