/*
 * Stand-in for libffmpeg-cmd.so, the ffmpeg command-line build behind
 * com.alibaba.android.luffy.tools.FFmpegCmd: there is no ffmpeg here, so run does nothing and
 * answers a failed exit code (1).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_alibaba_android_luffy_tools_FFmpegCmd_run(JNIEnv *env, jclass clazz, jobjectArray cmd) {
    return 1;
}
