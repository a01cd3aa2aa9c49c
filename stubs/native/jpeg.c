/*
 * Stand-in for libjpeg.so (libjpeg-turbo, which libnative-lib.so links to): JpegUtils loads it
 * first; the stand-in exports nothing.
 */
#include <jni.h>
