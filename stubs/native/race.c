/*
 * Stand-in for librace.so (the race media chain engine, com.taobao.android.librace): no GL
 * engine here. nInit and every create call answer a 0 handle (the Java side then throws
 * InitializationException); int answers are -1, the rest null, 0 or false.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_taobao_android_librace_Algorithm_nRegisterAlgCallBack(JNIEnv *env, jobject thiz, jlong handle, jint type, jobject cb, jstring key) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_taobao_android_librace_Algorithm_nUnRegisterAlgCallBack(JNIEnv *env, jobject thiz, jlong handle, jint type, jstring key) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_taobao_android_librace_Algorithm_nSetAlgRunTimes(JNIEnv *env, jobject thiz, jlong handle, jint type, jint times) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_taobao_android_librace_Algorithm_nSetAlgRunTimesEnable(JNIEnv *env, jobject thiz, jlong handle, jint type, jboolean enabled) {
    return -1;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_librace_MediaChainEngine_nInit(JNIEnv *env, jobject thiz, jobject assetManager, jboolean bUseCommonBeauty, jboolean bUseSimpleSticker) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nResetAllGLState(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetRenderAndFaceFlip(JNIEnv *env, jobject thiz, jlong handle, jint flip, jint faceflip) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetOutputRect(JNIEnv *env, jobject thiz, jlong handle, jint x, jint y, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nEnableBeautyType(JNIEnv *env, jobject thiz, jlong handle, jint type, jboolean enable, jboolean beautyTypeShared) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetBeautyParams(JNIEnv *env, jobject thiz, jlong handle, jint index, jfloat value) {
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_librace_MediaChainEngine_nGetBeautyParams(JNIEnv *env, jobject thiz, jlong handle, jint index) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetFilter(JNIEnv *env, jobject thiz, jlong handle, jstring path, jboolean isCubeLut) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetEffect(JNIEnv *env, jobject thiz, jlong handle, jint index) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nRemoveAllBitmap(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nRemoveBitmap(JNIEnv *env, jobject thiz, jlong handle, jstring id) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetBitmap(JNIEnv *env, jobject thiz, jlong handle, jobject bitmap, jstring id, jfloat cx, jfloat cy, jfloat width, jfloat height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetBitmapByFilePath(JNIEnv *env, jobject thiz, jlong handle, jstring id, jstring path, jfloat cx, jfloat cy, jfloat width, jfloat height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetAlgResourcePath(JNIEnv *env, jobject thiz, jlong handle, jint type, jstring path) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetAlgFrameInterval(JNIEnv *env, jobject thiz, jlong handle, jint type, jint interval) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nUpdateInputTextureId(JNIEnv *env, jobject thiz, jlong handle, jint textureId) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nUpdateOutTexture(JNIEnv *env, jobject thiz, jlong handle, jint textureId, jint texType, jint rotation) {
}

JNIEXPORT jint JNICALL Java_com_taobao_android_librace_MediaChainEngine_nAutoGenOutTexture(JNIEnv *env, jobject thiz, jlong handle) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nGetOutSize(JNIEnv *env, jobject thiz, jlong handle, jintArray outSize) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nRemoveOutTexture(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetOutputNV12Data(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_librace_MediaChainEngine_nIsOutputNV12Data(JNIEnv *env, jobject thiz, jlong handle) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nUpdateInputDataAndRunAlg(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jint dataType, jint width, jint height, jint stride, jint rotation, jint renderflip, jint faceflip) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nUpdateFaceInfo(JNIEnv *env, jobject thiz, jlong handle, jlong data, jint width, jint height, jint i) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nUpdateFaceInfoByteBuffer(JNIEnv *env, jobject thiz, jlong handle, jobject buffer, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nEnableFacePointDebug(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_conventNativeFaceInfo(JNIEnv *env, jobject thiz, jlong handle, jint facecount, jint pointcount, jint width, jint height, jfloat widthratio, jfloat heightratio) {
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_librace_MediaChainEngine_nIsBitmapExit(JNIEnv *env, jobject thiz, jlong handle, jstring id) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_librace_MediaChainEngine_nRemoveMaterial(JNIEnv *env, jobject thiz, jlong handle, jstring path) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_librace_MediaChainEngine_nAddMaterial(JNIEnv *env, jobject thiz, jlong handle, jstring path) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nEnableEffect(JNIEnv *env, jobject thiz, jlong handle, jint effectType, jboolean enabled) {
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_librace_MediaChainEngine_nIsEffectEnable(JNIEnv *env, jobject thiz, jlong handle, jint effectType) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_taobao_android_librace_MediaChainEngine_nIsEffectExit(JNIEnv *env, jobject thiz, jlong handle, jint effectType) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetScreenViewport(JNIEnv *env, jobject thiz, jlong handle, jint x, jint y, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nResetSize(JNIEnv *env, jobject thiz, jlong handle, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetInputFlip(JNIEnv *env, jobject thiz, jlong handle, jint flip) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetInputTexture(JNIEnv *env, jobject thiz, jlong handle, jint textureId, jint width, jint height, jboolean isOes) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nRelease(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nRender(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nUpdateOesTextureMatrix(JNIEnv *env, jobject thiz, jlong handle, jfloatArray matrix) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nUpdateFaceShape(JNIEnv *env, jobject thiz, jlong handle, jint index, jfloat value) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nRunAlg(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetCurrentPts(JNIEnv *env, jobject thiz, jlong handle, jlong pts) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nConvertNativeBufferToByteBuffer(JNIEnv *env, jclass clazz, jobject buffer, jlong handle, jlong frameid, jint width, jint height, jboolean isPortrait) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetMakeupImage(JNIEnv *env, jobject thiz, jlong handle, jint index, jobjectArray paths, jint type, jint flip) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetAliNNNegative(JNIEnv *env, jobject thiz, jlong handle, jboolean bUseAliSensitiveWord, jboolean bUseAliNN, jboolean withLog) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetMakeupAlpha(JNIEnv *env, jobject thiz, jlong handle, jint index, jfloat alpha, jfloat makeup_alpha) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_MediaChainEngine_nSetFaceShapeClipEdge(JNIEnv *env, jobject thiz, jlong handle, jint value) {
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_librace_StickerMaterial_nInitWithPath(JNIEnv *env, jobject thiz, jlong engine, jstring path, jboolean resEncrypted) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_librace_StickerMaterial_nInitWithImages(JNIEnv *env, jobject thiz, jlong engine, jobjectArray imageList, jboolean resEncrypted) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nRelease(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nAddToEngine(JNIEnv *env, jobject thiz, jlong handle, jlong engineHandle, jint idx) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetActive(JNIEnv *env, jobject thiz, jlong handle, jboolean active) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nRemoveFromEngine(JNIEnv *env, jobject thiz, jlong handle, jlong engineHandle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nUpdate(JNIEnv *env, jobject thiz, jlong handle, jfloat time) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nDraw(JNIEnv *env, jobject thiz, jlong handle, jboolean bDebugDraw) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetPosition(JNIEnv *env, jobject thiz, jlong handle, jfloat x, jfloat y) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetRotation(JNIEnv *env, jobject thiz, jlong handle, jfloat rotation) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetScale(JNIEnv *env, jobject thiz, jlong handle, jfloat x, jfloat y) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetVisiable(JNIEnv *env, jobject thiz, jlong handle, jboolean visiable) {
}

JNIEXPORT jfloat JNICALL Java_com_taobao_android_librace_StickerMaterial_nGetRotation(JNIEnv *env, jobject thiz, jlong handle) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nGetPosition(JNIEnv *env, jobject thiz, jlong handle, jfloatArray floats) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nGetScale(JNIEnv *env, jobject thiz, jlong handle, jfloatArray floats) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetPtsEnable(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetPtsRange(JNIEnv *env, jobject thiz, jlong handle, jlong beginPts, jlong endPts) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nGetFollowAnchor(JNIEnv *env, jobject thiz, jlong handle, jfloatArray anchor) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nGetImageSize(JNIEnv *env, jobject thiz, jlong handle, jintArray nums) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetFollowEnable(JNIEnv *env, jobject thiz, jlong handle, jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetFitMode(JNIEnv *env, jobject thiz, jlong handle, jint mode) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nSetCameraOrthographicOffCenter(JNIEnv *env, jobject thiz, jlong handle, jfloat left, jfloat right, jfloat bottom, jfloat top) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nRemoveCamera(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_StickerMaterial_nUseBuildInCamera(JNIEnv *env, jobject thiz, jlong engine, jlong handle) {
}

JNIEXPORT jlong JNICALL Java_com_taobao_android_librace_Texture2D_nInit(JNIEnv *env, jobject thiz, jlong engine, jint textureId, jboolean external) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_Texture2D_nSetSize(JNIEnv *env, jobject thiz, jlong handle, jint width, jint height) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_Texture2D_nGetSize(JNIEnv *env, jobject thiz, jlong handle, jintArray size) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_Texture2D_nActive(JNIEnv *env, jobject thiz, jlong handle, jint textureUnit) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_Texture2D_nRelease(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_Texture2D_nBeginRead(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_Texture2D_nEndRead(JNIEnv *env, jobject thiz, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_taobao_android_librace_jni_ObjectFactory_nClassInitialize(JNIEnv *env, jclass clazz, jobject objectFactory) {
}
