/*
 * Computes camera set-up values for the animoji screen from android.hardware.Camera data: the
 * sensor's mounting angle, the display rotation to apply to the preview, the fps range nearest a
 * wanted rate and the preview size nearest a wanted area. Every method is static and keeps no
 * state. The two that take Camera.Parameters read the supported lists from parameters the caller
 * already holds, and choosePreviewSize writes its pick back into them, so the caller still has to
 * apply those parameters to the camera.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera set-up helpers of the animoji screen: orientation, frame rate range and preview size.
 */
public class CameraUtils {

    /**
     * Returns the sensor's clockwise mounting angle as CameraInfo reports it (0, 90, 180 or 270).
     */
    public static int getCameraOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /** Turns the preview to match the screen's rotation (the front camera's image is mirrored). */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera at 270 with the screen turned 90 gives (270 + 90) % 360 = 0,
            // then (360 - 0) % 360 = 0. The outer modulo stops 360 from being returned whenever
            // the sum is a multiple of 360.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Example: a back camera at 90 with the screen at 0 gives (90 - 0 + 360) % 360 = 90.
            // Adding 360 keeps the value from going negative when degrees is larger than the
            // orientation.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /** The supported fps range (in units of 1/1000 fps) closest to frameRate. */
    public static int[] closetFramerate(Camera.Parameters parameters, float frameRate) {
        // Example: for 30 fps the target is 30000. A range {15000, 30000} scores 15000 + 0 = 15000
        // and {30000, 30000} scores 0, so the fixed range wins. Because the comparison is strict,
        // a tie keeps the earlier range.
        int target = (int) (frameRate * 1000);
        int[] best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            int distance = Math.abs(range[0] - target) + Math.abs(range[1] - target);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = range;
            }
        }
        // If the supported list is empty, it falls back to a fixed range at the target rate.
        return best != null ? best : new int[]{target, target};
    }

    /** Sets the supported preview size closest in area to width x height. */
    public static void choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        Camera.Size best = sizes.get(0);
        long target = (long) width * height;
        for (Camera.Size size : sizes) {
            // An exact match ends the search at once. Otherwise the size whose pixel area is
            // nearest width x height wins, and the areas are computed as longs so the products
            // cannot overflow int.
            if (size.width == width && size.height == height) {
                best = size;
                break;
            }
            if (Math.abs((long) size.width * size.height - target) < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
    }
}
