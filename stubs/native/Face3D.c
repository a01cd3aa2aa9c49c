/*
 * Stand-in for libFace3D.so (3D face model core that face3d_jni and race link to): exports nothing.
 */
#include <jni.h>
