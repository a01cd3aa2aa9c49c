/*
 * Owns one native face-pose object through nativePtr, which the constructor creates and destroy or
 * finalize frees before resetting it to 0. initialize loads the facebeauty library and must run
 * before construction, since every method here calls native code. initPoseData loads model data
 * from a directory. GetPose and GetSmilePose then pass a point array and image size to that object
 * and return its floats.
 */
package com.taobao.android.face3d;

import java.io.Serializable;

public class FaceAlgorithm implements Serializable{
    private long nativePtr;

    public static void initialize() throws UnsatisfiedLinkError {
        FaceBeautyLoader.loadLibrary();
    }

    public FaceAlgorithm() {
        nativePtr = initNativeFaceAlgorithm();
    }

    @Override
    public void finalize() throws Throwable {
        destroyNativeFaceAlgorithm(nativePtr);
        nativePtr = 0;
    }

    public void destroy() {
        destroyNativeFaceAlgorithm(nativePtr);
        nativePtr = 0;
    }

    public native long initNativeFaceAlgorithm();
    public native boolean initNativeData(long nativeFace3Dptr, String modelDir);
    public native void destroyNativeFaceAlgorithm(long nativeFace3Dptr);

    private static native float[] ReturnPose(long nativeFace3Dptr, float[] Point, int PointSize, int w, int h);
    private static native float[] ReturnSmilePose(long nativeFace3Dptr, float[] Point, int PointSize, int w, int h);

    public float[] GetPose(float[] Point, int PointSize, int w, int h){
        return ReturnPose(nativePtr, Point, PointSize, w, h);
    }

    public float[] GetSmilePose(float[] Point, int PointSize, int w, int h){
        return ReturnSmilePose(nativePtr, Point, PointSize, w, h);
    }


    public boolean initPoseData(String modelDir){
        return initNativeData(nativePtr, modelDir);
    }

    public long getNativePtr() {
        return nativePtr;
    }
}
