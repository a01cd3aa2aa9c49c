package com.alibaba.android.rainbow_infrastructure.tools;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Notch ("fringe") detection for vivo phones, which report it through their system class
 * android.util.FtFeature; other devices have no such class and answer false.
 */
public class FringeScreenUtils {
    private static final int VIVO_NOTCH = 0x00000020;

    public static boolean hasNotchInScreenAtVivo(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isSupport = feature.getMethod("isFeatureSupport", int.class);
            return (boolean) isSupport.invoke(feature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }
}
