/*
 * Stand-in for libfacebeauty.so (PortraitBeauty, FacePoseEsmiton, FaceAlgorithm of
 * com.taobao.android.face3d): no model here. Create calls answer a 0 handle, init answers false,
 * int answers are -1 and nothing is written into the output arrays.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_taobao_android_face3d_PortraitBeauty_initNativePortraitBeauty(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_face3d_PortraitBeauty_destroyNativePortraitBeauty(JNIEnv *env, jobject thiz, jlong nativePtr) {
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_face3d_PortraitBeauty_nInit(JNIEnv *env, jobject thiz, jlong nativePtr, jstring inputPath) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_taobao_android_face3d_PortraitBeauty_nBeautyInterface(JNIEnv *env, jobject thiz, jlong nativePtr, jfloatArray outputPoints, jobject portraitBeautyModel) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_face3d_PortraitBeauty_SetFaceParamNative(JNIEnv *env, jclass clazz, jlong nativePtr, jfloat width_size, jint faceparamId) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_face3d_PortraitBeauty_SetDefaultFaceShapeParamsNative(JNIEnv *env, jclass clazz, jlong nativePtr) {
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_face3d_FacePoseEsmiton_initNativeFacePoseEsmiton(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_taobao_android_face3d_FacePoseEsmiton_returnNativePoseEsmition(JNIEnv *env, jobject thiz, jlong nativeFace3Dptr, jfloatArray AsLog, jfloatArray output) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_taobao_android_face3d_FacePoseEsmiton_destroyNativeFacePoseEsmiton(JNIEnv *env, jobject thiz, jlong nativePtr) {
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_face3d_FaceAlgorithm_initNativeFaceAlgorithm(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_face3d_FaceAlgorithm_initNativeData(JNIEnv *env, jobject thiz, jlong nativeFace3Dptr, jstring modelDir) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_taobao_android_face3d_FaceAlgorithm_destroyNativeFaceAlgorithm(JNIEnv *env, jobject thiz, jlong nativeFace3Dptr) {
}

JNIEXPORT jfloatArray JNICALL Java_com_taobao_android_face3d_FaceAlgorithm_ReturnPose(JNIEnv *env, jclass clazz, jlong nativeFace3Dptr, jfloatArray Point, jint PointSize, jint w, jint h) {
    return NULL;
}

JNIEXPORT jfloatArray JNICALL Java_com_taobao_android_face3d_FaceAlgorithm_ReturnSmilePose(JNIEnv *env, jclass clazz, jlong nativeFace3Dptr, jfloatArray Point, jint PointSize, jint w, jint h) {
    return NULL;
}
