// Stand-in for the FaceUnity SDK's wrapper (com.faceunity.wrapper.faceunity). The SDK's native
// library is not here and no authpack can be checked: fuSetup refuses, so the system error stays
// "invalid auth", no item is ever created (handle 0), no face is tracked and nothing is rendered.
package com.faceunity.wrapper;

public class faceunity {
    /** FaceUnity's system error bit for a certificate that did not pass. */
    public static final int FU_ERROR_INVALID_CERTIFICATE = 1;

    private static int systemError;

    public static int fuSetup(byte[] v3data, byte[] ardata, byte[] authdata) {
        systemError = FU_ERROR_INVALID_CERTIFICATE;
        return 0;
    }

    public static String fuGetVersion() {
        return "";
    }

    public static int fuGetSystemError() {
        return systemError;
    }

    public static String fuGetSystemErrorString(int code) {
        return (code & FU_ERROR_INVALID_CERTIFICATE) != 0 ? "invalid certificate" : "";
    }

    public static int fuLoadAnimModel(byte[] data) {
        return 0;
    }

    public static int fuSetExpressionCalibration(int mode) {
        return 0;
    }

    public static int fuCreateItemFromPackage(byte[] data) {
        return 0;
    }

    public static int fuItemSetParam(int item, String name, double value) {
        return 0;
    }

    public static void fuDestroyItem(int item) {
    }

    public static void fuDestroyAllItems() {
    }

    public static void fuOnDeviceLost() {
    }

    public static void fuOnCameraChange() {
    }

    public static int fuTrackFace(byte[] img, int flags, int w, int h) {
        return 0;
    }

    public static int fuIsTracking() {
        return 0;
    }

    public static int fuGetFaceInfo(int faceId, String name, float[] ret) {
        return 0;
    }

    public static int fuAvatarToTexture(float[] pupilPos, float[] expression, float[] rotation, float[] rotationMode,
                                        int flags, int w, int h, int frameId, int[] items, int isTracking) {
        return 0;
    }
}
