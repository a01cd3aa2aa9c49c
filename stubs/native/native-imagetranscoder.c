/*
 * Stand-in for libnative-imagetranscoder.so (Fresco 2.0.0's JPEG transcoder over libjpeg-turbo,
 * com.facebook.imagepipeline.nativecode.NativeJpegTranscoder). It transcodes through the host's
 * android.graphics: the JPEG read from the InputStream is decoded (BitmapFactory), scaled by
 * scaleNumerator/8, turned by the rotation angle or EXIF orientation (Matrix), and written to the
 * OutputStream as a JPEG of the given quality. A stream that doesn't decode or encode throws
 * IOException, as the library does.
 */
#include <jni.h>

static jclass bitmapClass(JNIEnv *env) {
    return (*env)->FindClass(env, "android/graphics/Bitmap");
}

static void transcode(JNIEnv *env, jobject is, jobject os, jint scaleNumerator, jint quality, jint rotation, jboolean flip) {
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jclass bitmap = bitmapClass(env);
    jclass matrixClass = (*env)->FindClass(env, "android/graphics/Matrix");
    jclass formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    if (factory == NULL || bitmap == NULL || matrixClass == NULL || formatClass == NULL) {
        return;
    }
    jobject src = (*env)->CallStaticObjectMethod(env, factory,
            (*env)->GetStaticMethodID(env, factory, "decodeStream", "(Ljava/io/InputStream;)Landroid/graphics/Bitmap;"), is);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    if (src == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "Error decoding the JPEG");
        return;
    }
    jint width = (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, src, (*env)->GetMethodID(env, bitmap, "getHeight", "()I"));
    jobject matrix = (*env)->NewObject(env, matrixClass, (*env)->GetMethodID(env, matrixClass, "<init>", "()V"));
    jfloat scale = scaleNumerator / 8.0f;
    (*env)->CallVoidMethod(env, matrix, (*env)->GetMethodID(env, matrixClass, "setScale", "(FF)V"), flip ? -scale : scale, scale);
    (*env)->CallBooleanMethod(env, matrix, (*env)->GetMethodID(env, matrixClass, "postRotate", "(F)Z"), (jfloat) rotation);
    jobject out = (*env)->CallStaticObjectMethod(env, bitmap,
            (*env)->GetStaticMethodID(env, bitmap, "createBitmap", "(Landroid/graphics/Bitmap;IIIILandroid/graphics/Matrix;Z)Landroid/graphics/Bitmap;"),
            src, 0, 0, width, height, matrix, JNI_TRUE);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jobject jpeg = (*env)->GetStaticObjectField(env, formatClass,
            (*env)->GetStaticFieldID(env, formatClass, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    jboolean written = (*env)->CallBooleanMethod(env, out,
            (*env)->GetMethodID(env, bitmap, "compress", "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"),
            jpeg, quality, os);
    if (!(*env)->ExceptionCheck(env) && !written) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "Error encoding the JPEG");
    }
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpeg(JNIEnv *env, jclass cls, jobject is, jobject os, jint rotationAngle, jint scaleNumerator, jint quality) {
    transcode(env, is, os, scaleNumerator, quality, rotationAngle, JNI_FALSE);
}

/* EXIF orientations 2-8: 2 mirrored, 3 turned 180, 4 mirrored and turned 180, 5 mirrored and turned
   270 (transposed), 6 turned 90, 7 mirrored and turned 90 (transversed), 8 turned 270. */
JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpegWithExifOrientation(JNIEnv *env, jclass cls, jobject is, jobject os, jint exifOrientation, jint scaleNumerator, jint quality) {
    static const jint rotation[] = {0, 0, 0, 180, 180, 270, 90, 90, 270};
    static const jboolean flip[] = {0, 0, 1, 0, 1, 1, 0, 1, 0};
    jint o = exifOrientation >= 1 && exifOrientation <= 8 ? exifOrientation : 1;
    transcode(env, is, os, scaleNumerator, quality, rotation[o], flip[o]);
}
