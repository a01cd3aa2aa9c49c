/*
 * Static helpers for camera and screen geometry. They combine a camera's sensor orientation with
 * the current display rotation to give the capture rotation and preview display orientation, and
 * they decide by Build.MODEL whether the back camera should be used. Static state is shared with
 * the camera code: setBackCameraConfig fills the model set that isRotationMode reads, and
 * CameraManager.startPreview writes rotationAngle. Config setters must run before
 * CameraManager.openCamera to affect which camera it chooses. Separate helpers convert dp to px,
 * report screen size and ratio, and set window brightness.
 */
package com.alibaba.security.biometrics.face.auth.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alibaba.security.biometrics.build.CrashReporter;
import com.alibaba.security.biometrics.log.LogUtil;

import java.util.HashMap;
import java.util.HashSet;

public class DisplayUtil {
    /**
     * Filled by setBackCameraConfig and consulted by isRotationMode in addition to the fixed model
     * list.
     */
    protected static HashSet<String> backCameraModels;
    /**
     * Filled by setRotationAngleConfig, mapping a model string to an angle.
     */
    protected static HashMap<String, Integer> rotationAngles;
    /**
     * Defaults to 270 until CameraManager.startPreview stores the computed capture rotation here.
     */
    public static int rotationAngle = 270;

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel. Example: density
     * 2.0 and 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dpValue * scale) + 0.5f);
    }

    /**
     * Display rotation codes 0 to 3 map to 0, 90, 180 and 270 degrees. The front camera subtracts
     * that angle from its sensor orientation and the back camera adds it. Example: a front sensor
     * at 270 with rotation 0 gives (270 - 0 + 360) % 360 = 270. A back sensor at 90 with rotation
     * 1 gives (90 + 90) % 360 = 180.
     */
    public static int getCaptureRotation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        if (rotation != 0) {
            if (rotation != 1) {
                if (rotation != 2) {
                    degrees = rotation != 3 ? 0 : 270;
                } else {
                    degrees = 180;
                }
            } else {
                degrees = 90;
            }
        }
        // Round the display rotation to the nearest multiple of 90 degrees
        degrees = degrees + 45;
        // Because degrees is already 0, 90, 180 or 270, adding 45 and truncating to a multiple of
        // 90 returns the same value. Example: 90 + 45 = 135, and 135 / 90 * 90 = 90.
        int roundedDegrees = (degrees / 90) * 90;
        int result = info.facing == 1 ? (info.orientation - roundedDegrees) + 360 : info.orientation + roundedDegrees;
        int captureRotation = result % 360;
        LogUtil.d("getCaptureRotation, result=" + captureRotation);
        return captureRotation;
    }

    public static int getDisplayOrientation(Context context, boolean showMirror, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        if (rotation != 0) {
            if (rotation != 1) {
                if (rotation != 2) {
                    if (rotation == 3) {
                        degrees = 270;
                    }
                } else {
                    degrees = 180;
                }
            } else {
                degrees = 90;
            }
        }
        // The mirrored branch is the one startPreview uses for the front camera. Example: a front
        // sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90. The unmirrored branch, used
        // for the back camera, with sensor 90 and rotation 1 gives (90 - 90 + 360) % 360 = 0.
        int result = showMirror ? (360 - ((info.orientation + degrees) % 360)) % 360 : ((info.orientation - degrees) + 360) % 360;
        LogUtil.d("getDisplayOrientation, result=" + result);
        return result;
    }

    public static int getRotationAngle() {
        return rotationAngle;
    }

    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int mWidthPixels = dm.widthPixels;
        int mHeightPixels = dm.heightPixels;
        LogUtil.i(("Screen---Width = " + mWidthPixels + " Height = " + mHeightPixels + " densityDpi = " + dm.densityDpi) + "");
        return new Point(mWidthPixels, mHeightPixels);
    }

    /**
     * Returns height divided by width in the current orientation. Example: 1080 by 1920 pixels
     * gives 1920 / 1080, about 1.78.
     */
    public static float getScreenRate(Context context) {
        Point point = getScreenMetrics(context);
        return (point.y * 1.0f) / point.x;
    }

    /**
     * True when the model matches a fixed list or the configured set. CameraManager.openCamera
     * then uses the back camera instead of the front one, and the preview is not mirrored.
     */
    public static boolean isRotationMode() {
        if (Build.MODEL.startsWith("N5207") || Build.MODEL.equals("N1T") || Build.MODEL.equals("N1W") || Build.MODEL.equals("ATH-AL00") || Build.MODEL.equals("ATH-UL00") || Build.MODEL.equals("ATH-TL00H") || Build.MODEL.equals("ATH-TL00") || Build.MODEL.equals("ATH-CL00") || Build.MODEL.equals("OPPO N5209") || Build.MODEL.equals("N5209") || Build.MODEL.equals("N5117")) {
            return true;
        }
        if (backCameraModels != null && backCameraModels.contains(Build.MODEL)) {
            return true;
        }
        LogUtil.d("Build.MODEL=" + Build.MODEL);
        return false;
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((pxValue / scale) + 0.5f);
    }

    /**
     * Null input leaves the current set untouched. Otherwise the set is replaced by the
     * pipe-separated entries, skipping blank ones. Example: "A|B||C" gives {A, B, C}. Non-blank
     * entries are stored as written, without trimming.
     */
    public static void setBackCameraConfig(String modelsStr) {
        LogUtil.d("setBackCameraConfig:" + modelsStr);
        if (modelsStr == null) {
            return;
        }
        if (backCameraModels == null) {
            backCameraModels = new HashSet<>();
        } else {
            backCameraModels.clear();
        }
        String[] models = modelsStr.split("\\|");
        if (models != null) {
            for (String model : models) {
                if (model != null && model.trim().length() > 0) {
                    backCameraModels.add(model);
                }
            }
        }
    }

    /**
     * Each pipe-separated entry is either "model", stored with angle 90, or "model:angle".
     * Example: "X:180|Y" gives X to 180 and Y to 90. Entries with more than one colon or a
     * non-numeric angle are skipped, and null input keeps the old map.
     */
    public static void setRotationAngleConfig(String modelsStr) {
        if (modelsStr == null) {
            return;
        }
        if (rotationAngles == null) {
            rotationAngles = new HashMap<>();
        } else {
            rotationAngles.clear();
        }
        String[] models = modelsStr.split("\\|");
        if (models != null) {
            for (String model : models) {
                if (model != null && model.trim().length() > 0) {
                    String[] strings_tmp = model.split(":");
                    if (strings_tmp != null) {
                        if (strings_tmp.length == 1) {
                            rotationAngles.put(strings_tmp[0], 90);
                        }
                        if (strings_tmp.length == 2) {
                            try {
                                rotationAngles.put(strings_tmp[0], Integer.valueOf(Integer.parseInt(strings_tmp[1])));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Values outside 0 to 255 are ignored. The rest are scaled to the window's 0.0 to 1.0
     * brightness, so 128 becomes about 0.502. Any failure is passed to CrashReporter instead of
     * being thrown.
     */
    public static void setScreenBrightness(Activity context, int brightness) {
        if (brightness < 0 || brightness > 255) {
            return;
        }
        try {
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.screenBrightness = brightness / 255.0f;
            context.getWindow().setAttributes(lp);
        } catch (Throwable e) {
            CrashReporter.getInstance().reportError(e);
        }
    }
}
