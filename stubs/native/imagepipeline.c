/*
 * Stand-in for libimagepipeline.so (Fresco 2.0.0's native memory and bitmap helpers). The
 * blocks of NativeMemoryChunk are malloc'd memory: allocated, filled from and copied to Java
 * byte arrays, copied block to block, read a byte at a time and freed. Bitmaps.nativeCopyBitmap
 * copies the pixel rows through Bitmap.copyPixelsToBuffer/copyPixelsFromBuffer (the host has no
 * libjnigraphics); DalvikPurgeableDecoder.nativePinBitmap has nothing to pin, as no bitmap here is
 * purgeable.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PTR(p) ((void *) (intptr_t) (p))

static void throwNew(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(JNIEnv *env, jclass cls, jint size) {
    void *p = malloc(size > 0 ? (size_t) size : 1);
    if (p == NULL) {
        throwNew(env, "java/lang/OutOfMemoryError", "could not allocate memory");
        return 0;
    }
    return (jlong) (intptr_t) p;
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(JNIEnv *env, jclass cls, jlong ptr) {
    free(PTR(ptr));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(JNIEnv *env, jclass cls, jlong ptr, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) PTR(ptr));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(JNIEnv *env, jclass cls, jlong ptr, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) PTR(ptr));
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(JNIEnv *env, jclass cls, jlong dst, jlong src, jint count) {
    memmove(PTR(dst), PTR(src), (size_t) count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(JNIEnv *env, jclass cls, jlong ptr) {
    return *(jbyte *) PTR(ptr);
}

/* Copies rows rows of dest's and src's pixels (strides in bytes), the shorter stride of each row. */
JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_Bitmaps_nativeCopyBitmap(JNIEnv *env, jclass cls, jobject dest, jint destStride, jobject src, jint srcStride, jint rows) {
    size_t srcSize = (size_t) srcStride * rows, destSize = (size_t) destStride * rows;
    size_t row = (size_t) (srcStride < destStride ? srcStride : destStride);
    char *from = malloc(srcSize ? srcSize : 1), *to = malloc(destSize ? destSize : 1);
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (from == NULL || to == NULL) {
        throwNew(env, "java/lang/OutOfMemoryError", "could not allocate memory");
    } else if (bitmap != NULL) {
        jmethodID toBuffer = (*env)->GetMethodID(env, bitmap, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V");
        jmethodID fromBuffer = (*env)->GetMethodID(env, bitmap, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V");
        jobject in = (*env)->NewDirectByteBuffer(env, from, (jlong) srcSize);
        (*env)->CallVoidMethod(env, src, toBuffer, in);
        if (!(*env)->ExceptionCheck(env)) {
            memset(to, 0, destSize);
            for (jint i = 0; i < rows; i++) {
                memcpy(to + (size_t) i * destStride, from + (size_t) i * srcStride, row);
            }
            jobject out = (*env)->NewDirectByteBuffer(env, to, (jlong) destSize);
            (*env)->CallVoidMethod(env, dest, fromBuffer, out);
        }
    }
    free(from);
    free(to);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_DalvikPurgeableDecoder_nativePinBitmap(JNIEnv *env, jclass cls, jobject bitmap) {
    if (bitmap == NULL) {
        throwNew(env, "java/lang/NullPointerException", "Bitmap is null");
    }
}
