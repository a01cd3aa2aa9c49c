package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * Licence check of the SenseME effects SDK. A licence has to be activated by the SDK's native
 * authentication, which this build does not have, and no licence is shipped; so the check refuses
 * and the face features that need it stay off.
 */
public class STLicenseUtils {
    private static final String TAG = "STLicenseUtils";

    public static boolean checkLicense(Context context) {
        LogUtils.e(TAG, "SenseME licence not activated");
        return false;
    }
}
