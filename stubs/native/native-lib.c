/*
 * Stand-in for libnative-lib.so, the JPEG compressor behind com.alibaba.android.jpeg.JpegUtils:
 * there is no libjpeg here, so compressBitmap writes nothing and answers false.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_alibaba_android_jpeg_JpegUtils_compressBitmap(JNIEnv *env, jclass clazz, jobject bitmap, jint quaity, jint optimizeCoding, jstring outPath, jint depth) {
    return JNI_FALSE;
}
