package com.alibaba.wxlib.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for the runtime permissions the IM kit's screens need. When they are held the callback
 * succeeds at once; else the fragment asks the user (request code 1) and its result handler takes
 * the callback back with {@link #getAndClearCallback()}.
 */
public class RequestPermissionUtil {

    private static final int REQUEST_CODE = 1;

    private static IWxCallback sCallback;

    public static synchronized IWxCallback getAndClearCallback() {
        IWxCallback callback = sCallback;
        sCallback = null;
        return callback;
    }

    public static void requestCameraPermission(Fragment fragment, IWxCallback callback) {
        request(fragment, callback, Manifest.permission.CAMERA);
    }

    public static void requestReadSdCardPermission(Fragment fragment, IWxCallback callback) {
        request(fragment, callback, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestSDCardAndRecordPermission(Fragment fragment, IWxCallback callback) {
        request(fragment, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static void request(Fragment fragment, IWxCallback callback, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        synchronized (RequestPermissionUtil.class) {
            sCallback = callback;
        }
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }
}
