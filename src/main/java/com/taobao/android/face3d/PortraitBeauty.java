/*
 * Wraps one native portrait-beauty object in nativePtr. The static initializer loads facebeauty
 * when the class is first used, so no separate initialize call is needed. After init loads data
 * from a path, beautyInterface fills outputPoints and passes the model to native code.
 * SetFaceParam and SetDefaultFaceShapeParams adjust face-shape settings on the same object.
 * destroy or finalize frees it and zeroes the pointer.
 */
package com.taobao.android.face3d;

import java.io.Serializable;

public class PortraitBeauty implements Serializable{

    static {
        FaceBeautyLoader.loadLibrary();
    }

    private long nativePtr;

    public PortraitBeauty() {
        nativePtr = initNativePortraitBeauty();
    }

    @Override
    public void finalize() throws Throwable {
        destroyNativePortraitBeauty(nativePtr);
        nativePtr = 0;
    }

    public void destroy() {
        destroyNativePortraitBeauty(nativePtr);
        nativePtr = 0;
    }

    public native long initNativePortraitBeauty();

    public native void destroyNativePortraitBeauty(long nativePtr);

    public native boolean nInit(long nativePtr, String inputPath);

    public boolean init(String inputPath) {
        return nInit(nativePtr, inputPath);
    }

    private native void nBeautyInterface(long nativePtr, float[] outputPoints, PortraitBeautyModel portraitBeautyModel);

    public void beautyInterface(float[] outputPoints, PortraitBeautyModel portraitBeautyModel) {
        nBeautyInterface(nativePtr, outputPoints, portraitBeautyModel);
    }

    private native static void SetFaceParamNative(long nativePtr, float width_size, int faceparamId);
    private native static void SetDefaultFaceShapeParamsNative(long nativePtr);

    public void SetFaceParam(float width_size, int faceparamId) {
        SetFaceParamNative(nativePtr, width_size, faceparamId);
    }

    public void SetDefaultFaceShapeParams() {
        SetDefaultFaceShapeParamsNative(nativePtr);
    }
}
