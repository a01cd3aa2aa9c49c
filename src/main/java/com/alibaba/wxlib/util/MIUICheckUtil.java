package com.alibaba.wxlib.util;

import android.os.Build;

/**
 * Whether the device runs Xiaomi's MIUI.
 */
public class MIUICheckUtil {

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
