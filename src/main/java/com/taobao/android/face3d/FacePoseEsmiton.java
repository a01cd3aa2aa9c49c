/*
 * Wraps one native pose object held in nativePtr. The constructor creates it, and destroy or
 * finalize frees it and zeroes the pointer. getPoseEsmition passes an input array and an output
 * array to it. initialize, which loads facebeauty, must run before construction.
 */
package com.taobao.android.face3d;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class FacePoseEsmiton implements Serializable{
    private long nativePtr;
    public FacePoseEsmiton() {
        nativePtr = initNativeFacePoseEsmiton();
    }

    public static void initialize() throws UnsatisfiedLinkError {
        FaceBeautyLoader.loadLibrary();
    }
    @Override
    public void finalize() throws Throwable {
        destroyNativeFacePoseEsmiton(nativePtr);
        nativePtr = 0;
    }

    public void destroy() {
        destroyNativeFacePoseEsmiton(nativePtr);
        nativePtr = 0;
    }

    public native long initNativeFacePoseEsmiton();
    public native int returnNativePoseEsmition(long nativeFace3Dptr, float[] AsLog, float[] output);
    public native void destroyNativeFacePoseEsmiton(long nativePtr);

    /**
     * The native int result is discarded, so results arrive only through output.
     */
    public void getPoseEsmition(@NonNull float[] AsLog, @NonNull float[] output) {
        returnNativePoseEsmition(nativePtr, AsLog, output);
    }

    public long getNativePtr() {
        return nativePtr;
    }
}
