/*
 * Stand-in for libAliCVKit.so (the vision kit that Face3D and race link to): exports nothing.
 */
#include <jni.h>
