/*
 * Stand-in for libalimedia.so (the AMMediaEngine beauty/effect engine,
 * com.taobao.android.libalimedia): no GL engine here. nInit answers a 0 handle (the Java side then
 * reports the engine as not initialized); int answers are -1, the rest null, 0 or false.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_ConventNativeFaceInfo(JNIEnv *env, jobject thiz, jlong handle, jint rotation, jint width, jint height, jint facing) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_SetFaceFlipX(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nInit(JNIEnv *env, jobject thiz, jint width, jint height, jboolean isExternalOes, jint samplingMode, jboolean needThread, jboolean uploadThread, jint texId, jobject assetManager) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_setCameraData(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jint width, jint height) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetGLTFResPath(JNIEnv *env, jobject thiz, jlong handle, jstring resPath) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nRemoveSticker(JNIEnv *env, jobject thiz, jlong handle, jstring resPath) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nRelease(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nUpdateInputTextureId(JNIEnv *env, jobject thiz, jlong handle, jint texId) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetScreenViewport(JNIEnv *env, jobject thiz, jlong handle, jint x, jint y, jint w, jint h) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nResetSize(JNIEnv *env, jobject thiz, jlong handle, jint w, jint h) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nUpdateFaceInfo(JNIEnv *env, jobject thiz, jlong handle, jlong faceinfo, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nUpdateFaceShape(JNIEnv *env, jobject thiz, jlong handle, jint faceShapeType, jfloat intensity) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nsetFaceShapeClipEdge(JNIEnv *env, jobject thiz, jlong handle, jint edge) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nEnableFaceShape(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nUpdateInputData(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jint w, jint h, jint format, jint orientation, jint rotation, jint facing, jint zoom) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nUpdateOesTextureMatrix(JNIEnv *env, jobject thiz, jlong handle, jfloatArray matrix) {
}

JNIEXPORT jint JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetLastTextureId(JNIEnv *env, jobject thiz, jlong handle) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nRender(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nEnableSkinBuffing(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nEnableSkinWhiting(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nEnableFaceBuffing(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nEnableHsv(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetSkinWhitening(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetSkinBuffing(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetSharpen(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetHsvHue(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetHsvSaturation(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetHsvValue(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetPouch(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetNasolabialFolds(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSkinWhitening(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSkinBuffing(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSharpen(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetHsvHue(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetHsvSaturation(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetHsvValue(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetPouch(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetNasolabialFolds(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT jint JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetInputFlipY(JNIEnv *env, jobject thiz, jlong handle, jboolean isFilpY) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetFilterIntensity(JNIEnv *env, jobject thiz, jlong handle, jfloat degree) {
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nGetFilterIntensity(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetFilterDirection(JNIEnv *env, jobject thiz, jlong handle, jboolean isWarm) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetEffect(JNIEnv *env, jobject thiz, jlong handle, jint type) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetFilter(JNIEnv *env, jobject thiz, jlong handle, jstring filterName) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nEnableFacePointDebug(JNIEnv *env, jobject thiz, jlong handle, jboolean enableFacePointDebug, jboolean enableFaceMeshDebug, jboolean isPortrait) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_libalimedia_AMMediaEngine_nSetAliNNNegative(JNIEnv *env, jobject thiz, jlong handle, jboolean enable, jboolean useSVT, jboolean useASVT) {
}
