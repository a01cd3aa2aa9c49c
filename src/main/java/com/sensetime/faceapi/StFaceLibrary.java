/*
 * Declares the JNI entry points that the wrapper classes call, grouped by detection, tracking,
 * features, clustering, attributes, dewatermarking and licensing. Create calls return a long
 * handle that the wrappers store and pass back until the matching destroy call. Most calls report
 * status through the first slot of an int array, which callers check after the call; clustering
 * returns its status instead.
 */
package com.sensetime.faceapi;

class StFaceLibrary {

    static {
        // Runs once, when the class is first used; both libraries load before nativeClassInit, and
        // a load failure throws UnsatisfiedLinkError, which leaves the class unusable.
        System.loadLibrary("stface_api");
        System.loadLibrary("jni_stface_api");

        nativeClassInit();
    }

    // face detect
    public static native long stFaceCreateDetector(String model, int config,
                                                   int[] ResultCode);

    /**
     * Takes the image as a plain Object; StFaceDetector passes only a preprocessed Bitmap here.
     */
    public static native StFace[] stFaceDetect(long handle,
                                               Object image, int config, int[] ResultCode);

    /**
     * StFaceDetector passes pixel format 4 with a stride of width × 4 for BufferedImage input, or
     * the caller's own values otherwise.
     */
    public static native StFace[] stFaceDetectBytes(long handle,
                                                    byte[] data, int pixel_format,
                                                    int width, int height, int stride, int config,
                                                    int[] resultCode);

    /**
     * The handle must not be reused after this call; StFaceHandleBase.release zeroes mFaceHandle
     * right after it.
     */
    public static native void stFaceDestroyDetector(long handle);

    public static native float getDetectThreshold(long handle, int[] resultCode);

    public static native void setDetectThreshold(long handle, float threshold,
                                                 int[] resultCode);

    // face track
    public static native long stFaceCreateTrack(String model, int config,
                                                int[] resultCode);

    public static native int setTrackCountLimit(long handle, int count,
                                                int[] resultCode);

    /**
     * Takes its handle from stFaceCreateTrack; detect_interval is passed through unchanged.
     */
    public static native StFace[] stFaceTrack(long handle, Object image,
                                              int detect_interval, int[] resultCode);

    public static native StFace[] stFaceTrackBytes(long handle, byte[] data,
                                                   int pixel_format, int width, int height, int strides,
                                                   int detect_interval, int[] resultCode);

    public static native void stFaceDestroyTrack(long handle);

    // face sample
    public static native StFaceFeature stFaceGetFeature(long handle, Object image,
                                                        StFace faceInfo, int[] resultCode);

    public static native StFaceFeature stFaceGetFeatureBytes(long handle,
                                                             byte[] data, int pixel_format, int width, int height, int strides,
                                                             StFace faceInfo, int[] resultCode);

    public static native float stFaceCompareFaceFeature(long handle,
                                                        StFaceFeature feature1, StFaceFeature feature2, int[] resultCode);

    /**
     * Called from StFaceFeature.recycle only while mNativeFeature is nonzero; recycle then sets
     * the pointer to zero itself.
     */
    public static native void stFaceReleaseFeatures(StFaceFeature feas);

    public static native int stFaceSearchFaceFromList(long handle,
                                                      StFaceFeature[] faceFeaturelist, StFaceFeature faceFeature,
                                                      int threshold, int[] maxFaceIndex, float[] maxScore, int[] resultCode);

    /**
     * StFaceFeature.getByteFeature passes a fresh one-slot array and throws when result[0] is
     * nonzero.
     */
    public static native byte[] stFaceSerializeFeature(StFaceFeature fea,
                                                       int[] resultCode);

    /**
     * Fills the given StFaceFeature in place and has no result-code parameter, so callers get no
     * status back.
     */
    public static native void stFaceDeserializeFeature(byte[] b,
                                                       StFaceFeature fea);

    public static native long stFaceCreateVerify(String model, int[] resultCode);

    public static native void stFaceDestroyVerify(long handle);

    public static native int stFaceGetVerifyVersion(long handle);

    public static native int stFaceGetVerifyLength(long handle);

    /**
     * Takes an existing handle rather than a model path.
     */
    public static native long stFaceCreateMultiVerify(long handle, int[] resultCode);


    // face cluster
    public static native long stFaceCreateClustering(String model,
                                                     int[] resultCode);

    /**
     * Status comes back as the return value; StFaceCluster passes it to checkResultCode.
     */
    public static native int stFaceClustering(long handle,
                                              StFaceFeature[] faceFeaturelist, int[] classResult);

    public static native void stFaceDestroyClustering(long handle);

    // face attribute
    public static native long stFaceCreateAttribute(String model,
                                                    int[] resultCode);

    /**
     * StFaceAttribute passes two fresh 32-slot arrays for the native side to fill.
     */
    public static native void stFaceAttribute(long handle,
                                              Object image, StFace faceInfo, int[] attributeArray,
                                              int[] emotionArray, int[] resultCode);

    public static native void stFaceAttributeBytes(long handle,
                                                   byte[] data, int pixel_format, int width, int height, int strides, StFace faceInfo,
                                                   int[] attributeArray, int[] emotionArray, int[] resultCode);

    public static native void stFaceDestroyAttribute(long handle);


    //dewatermark
    public static native long stFaceCreateDeWatermark(String model, int[] resultCode);

    /**
     * StFaceDewatermark allocates imgOutBuffer at the input's length before this call.
     */
    public static native void stFaceDeWatermarkBytes(long handle, byte[] imgData, byte[] imgOutBuffer,
                                                     int pixelFormat, int inputImageWidth, int inputImageHeight, int strides, int outputQuality,
                                                     int[] resultCode);

    public static native void stFaceDestroyDeWatermark(long handle);

    // group license
    public static native int initPublicLicense(String license,
                                               String licensePath);

    /**
     * Returns its status as an int, which StFaceLicense returns to its caller unchanged.
     */
    public static native int addLeafLicense(String license);

    /**
     * Private and called only from the static initializer, after both libraries are loaded.
     */
    private static native void nativeClassInit();

}
