/*
 * Decides whether the device can run face capture by testing, in order, NEON support, the CPU ABI,
 * whether x86 is allowed by the config, camera permission and a camera facing the needed
 * direction. check only delegates to checkEnvironment, which clears errorCode and then sets a
 * single code for the first test that fails: 170, 154, 102 or 103. getErrorCode therefore
 * describes the most recent check call and is 0 before any call or after a pass. hasCamera and
 * hasCameraPermission are protected, so a subclass can replace the device probes.
 */
package com.alibaba.security.biometrics.build;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.log.LogUtil;

public class FaceEnvironmentChecker implements FaceChecker {

    private Context context;

    private int errorCode;

    public FaceEnvironmentChecker(Context context) {
        this.context = context;
    }

    private boolean checkEnvironment(Bundle sdkConfig) {
        boolean checkResult = false;
        // Reset on every call so a passing run reports 0 instead of a code left from an earlier
        // failed call.
        this.errorCode = 0;
        if (!CpuUtil.supportsNeon()) {
            // CPU without NEON support
            this.errorCode = 170;
            LogUtil.i("!supportNEON()" + this.errorCode);
        } else {
            LogUtil.d("Build.CPU_ABI:" + Build.CPU_ABI
                    + ", Build.CPU_ABI2:" + Build.CPU_ABI2);
            // Only Build.CPU_ABI is compared, case-insensitively, against these four names;
            // CPU_ABI2 is logged but never tested, so an ABI such as "mips" fails with 154.
            if ("armeabi-v7a".equalsIgnoreCase(Build.CPU_ABI)
                    || "armeabi".equalsIgnoreCase(Build.CPU_ABI)
                    || "x86".equalsIgnoreCase(Build.CPU_ABI)
                    || "arm64-v8a".equalsIgnoreCase(Build.CPU_ABI)) {
                boolean supportX86 = false;
                // A null config Bundle counts the same as KEY_SUPPORT_X86 being false.
                if (sdkConfig != null) {
                    supportX86 = sdkConfig.getBoolean("KEY_SUPPORT_X86", false);
                }
                // Non-x86 CPUs pass this test whatever the flag; an x86 CPU passes only when the
                // config sets KEY_SUPPORT_X86 to true, otherwise 154.
                if (supportX86 || !CpuUtil.isX86()) {
                    if (!this.hasCameraPermission()) {
                        // camera permission missing
                        this.errorCode = 102;
                    } else {
                        // Rotation mode asks hasCamera for a back-facing camera; otherwise a
                        // front-facing one is required.
                        boolean isRotationMode = DisplayUtil.isRotationMode();
                        if (this.hasCamera(isRotationMode)) {
                            checkResult = true;
                        } else {
                            // no camera facing the required direction
                            this.errorCode = 103;
                        }
                    }
                } else {
                    // unsupported CPU ABI
                    this.errorCode = 154;
                }
            } else {
                // unsupported CPU ABI
                this.errorCode = 154;
            }
        }
        LogUtil.i("check mErrorCode:" + this.errorCode);
        return checkResult;
    }

    @Override
    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public boolean check(Bundle sdkConfig) {
        return this.checkEnvironment(sdkConfig);
    }

    protected boolean hasCamera(boolean checkBackCamera) {
        LogUtil.d("checkBackCamera=" + checkBackCamera);
        int numberOfCameras = 0;
        try {
            // Build.VERSION.SDK is parsed from its string form and cameras are counted only above
            // API 8; a parse or camera-service exception is logged and leaves the count at 0,
            // which makes the method return false.
            int rFileSDKIntVersion = Integer.parseInt(Build.VERSION.SDK);
            if (rFileSDKIntVersion > 8) {
                numberOfCameras = Camera.getNumberOfCameras();
            }
        } catch (Throwable t) {
            LogUtil.e(t.toString());
        }

        // Returns on the first camera that faces the requested way; an exception while reading one
        // camera's info skips just that camera.
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (!checkBackCamera && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                } else if (checkBackCamera && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            } catch (Throwable e) {
            }
        }
        return false;
    }

    protected boolean hasCameraPermission() {
        boolean r = false;
        int phoneState = PermissionChecker.checkPermission(context,
                Manifest.permission.CAMERA);
        // Only a result of 0 counts as granted; any other value returns false and leads to error
        // 102.
        if (phoneState == 0) {
            r = true;
        }
        return r;
    }
}
