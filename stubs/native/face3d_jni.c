/*
 * Stand-in for libface3d_jni.so (com.taobao.android.face3d.Face3d): no face model here. Init
 * answers a 0 handle, head pose estimation answers -1 and finds nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_taobao_android_face3d_Face3d_nEstimateHeadPose(JNIEnv *env, jclass clazz, jobject ycbcrNV21Data, jint width, jint height, jfloatArray poseEulerAngle) {
    return -1;
}
