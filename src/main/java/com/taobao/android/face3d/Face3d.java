/*
 * Estimates head pose from NV21 camera frames through native code, and appends native library file
 * names to a string array reached by reflection. initialize registers the names and then loads
 * three native libraries. estimateHeadPose needs those libraries loaded, because it calls
 * nEstimateHeadPose directly. FaceBeautyLoader also uses updateblackSoMap.
 */
package com.taobao.android.face3d;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Face3d implements Serializable {

    private static void registerBlackSoLibs() {
        List<String> black = new ArrayList<>();
        black.add("libAliCVKit.so");
        black.add("libFace3D.so");
        black.add("libface3d_jni.so");
        updateblackSoMap(black);
    }

    /**
     * Estimate face 3d pose from NV21 format camera data
     * @param ycbcrNV21Data ByteBuffer in the NV21 format, not NULL
     * @param width NV21 image width
     * @param rotation Real camera rotation of nv21 image.
     * @param poseEulerAngle Pose angle pitch, yaw and roll, not NULL
     * @return the status returned by the native estimator
     *
     */
    public static int estimateHeadPose(@NonNull ByteBuffer ycbcrNV21Data,
                                       int width, int rotation, @NonNull float[] poseEulerAngle) {
        // Arguments are checked before the native call. Null inputs throw NullPointerException,
        // and a heap buffer or an angle array whose length is not 3 throws
        // IllegalArgumentException.
        if (null == ycbcrNV21Data) {
            throw new NullPointerException();
        }
        if (!ycbcrNV21Data.isDirect()) {
            throw new IllegalArgumentException();
        }
        if (null == poseEulerAngle) {
            throw new NullPointerException();
        }
        if (3 != poseEulerAngle.length) {
            throw new IllegalArgumentException();
        }

        // An NV21 frame holds width * height * 3 / 2 bytes, so the height follows from the capacity.
        int height = width > 0 ? (int) (ycbcrNV21Data.capacity() * 2L / (3L * width)) : 0;
        // Example: width 640 and capacity 460800 give height 921600 / 1920 = 480. A width of 0 or
        // less gives height 0.
        int status = nEstimateHeadPose(ycbcrNV21Data, width, height, poseEulerAngle);

        // For rotation 180 or 270, the first two angles, pitch and yaw, are negated after the
        // native call. Roll, and every angle for other rotations, stay as the native code returned
        // them.
        if (rotation == 180 || rotation == 270) {
            poseEulerAngle[0] = -poseEulerAngle[0];
            poseEulerAngle[1] = -poseEulerAngle[1];
        }

        return status;
    }

    public static int eyesBlinkDetector(ByteBuffer ycbcrNV21Data, int rotation) {
        return 0;
    }

    public static int mouthOpenDetector(ByteBuffer ycbcrNV21Data, int rotation) {
        return 0;
    }

    public static int kissDetector(ByteBuffer ycbcrNV21Data, int rotation) {
        return 0;
    }

    public static int headShakeDetector(ByteBuffer ycbcrNV21Data, int rotation) {
        return 0;
    }

    /**
     * Names are registered before any library is loaded. Link errors and other Errors are printed
     * and swallowed, so this method returns normally even when a load failed.
     */
    public static void initialize() throws UnsatisfiedLinkError {
        try {
            registerBlackSoLibs();
            registerBlackSoLibs();

            System.loadLibrary("AliCVKit");
            System.loadLibrary("Face3D");
            System.loadLibrary("face3d_jni");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private static native int nEstimateHeadPose(ByteBuffer ycbcrNV21Data,
                                                int width, int height, float[] poseEulerAngle);

    /**
     * Reads the public static String[] blackSoMap of the named class, copies its entries and then
     * blackList in order into a new array, and writes that array back. For example, 2 existing
     * names plus 3 new ones give 5 slots, with the new names at 2 to 4. Duplicates are kept. If
     * the class or field is missing or any step throws, the error is printed and the field is left
     * unchanged.
     */
    public static void updateblackSoMap(List<String> blackList){
        try {
            Class<?> loadclass = Class.forName("com.ali.mobisecenhance.Library");
            Field field = loadclass.getField("blackSoMap");
            field.setAccessible(true);
            String[] srcblackSoMap = (String[]) field.get(field);
            String[] desArray = new String[srcblackSoMap.length + blackList.size()];
            int i = 0;
            for (; i < srcblackSoMap.length; ++i) {
                desArray[i] = srcblackSoMap[i];
            }
            int j = 0;
            for (; i < desArray.length; ++i) {
                desArray[i] = blackList.get(j);
                j++;
            }
            field.set(field,desArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
