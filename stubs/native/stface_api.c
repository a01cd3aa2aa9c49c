/*
 * Stand-in for libstface_api.so (SenseTime face SDK core): loaded first by StFaceLibrary; exports nothing.
 */
#include <jni.h>
