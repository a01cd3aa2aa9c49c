package com.alibaba.wxlib.util;

import android.os.Build;

/**
 * Whether the device runs Huawei's EMUI.
 */
public class EMUICheckUtil {

    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }
}
