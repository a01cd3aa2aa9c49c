/*
 * Reports whether the screen has a notch and how tall it is, choosing a method by the upper-cased
 * Build.BRAND. The vendor paths reach hidden APIs through reflection or check a system feature
 * flag. Reflection failures are logged and give 0 or false. Brands not listed report no notch, and
 * their height falls back to the status bar height.
 */
package com.alibaba.android.luffy.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.alibaba.android.rainbow_infrastructure.tools.FringeScreenUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.lang.reflect.Method;

/**
 * 主要处理刘海屏在不同厂商的NotchSize.getHeight大小问题
 */

public class NotchHelper {

    public static final String TAG = "AndroidNotchHelper";
    public static int getNotchHeight(Context context) {
        // Matching uses the upper-cased BRAND, so the case of the device value does not matter,
        // but the rest of the string must match exactly.
        String manufacturer = Build.BRAND.toUpperCase();
        switch (manufacturer) {
            case "HUAWEI":
            case "HONOR":
                return getNotchHeightAtHuawei(context);
            case "XIAOMI":
                return getNotchHeightAtXiaomi(context);
            default:
                return SystemUtils.getStatusBarHeight(context);
        }
    }

    public static int getNotchHeightAtHuawei(Context context) {
        // Starts from {0, 0} so that any logged failure gives a height of 0. The second element of
        // the array returned by the vendor call is taken as the height.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method having = notchSizeUtil.getMethod("getNotchSize");
            // The Class object is passed as the receiver, which reflection ignores when calling a
            // static method.
            ret = (int[]) having.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e(TAG, "getNotchSize Exception");
        } finally {
            // Because this return sits in finally, it runs after each logged failure too and
            // returns the default 0 in those cases.
            return ret[1];
        }
    }

    public static int getNotchHeightAtXiaomi(Context context) {
        int result = 0;
        // Looks up the platform dimen status_bar_height by name. A lookup that fails returns id 0,
        // which leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasNotchInScreen(Context context) {
        String manufacturer = Build.BRAND.toUpperCase();
        switch (manufacturer) {
            case "HUAWEI":
            case "HONOR":
                return hasNotchInScreenAtHuawei(context);
            case "XIAOMI":
                return hasNotchInScreenAtXiaomi(context);
            case "OPPO":
                return hasNotchInScreenAtOppo(context);
            case "VIVO":
                return FringeScreenUtils.hasNotchInScreenAtVivo(context);
            default:
                // Brands not listed are treated as having no notch.
                return false;
        }
    }

    public static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The result is unboxed from the returned Boolean. Any failure is logged and leaves
            // false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e(TAG, "hasNotchInScreen Exception");
        }
        return ret;
    }

    public static boolean hasNotchInScreenAtOppo(Context context) {
        // True only when the package manager reports this named system feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchInScreenAtXiaomi(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // android.os.SystemProperties is hidden from the public SDK, so it is loaded by name
            // and the lint warning is suppressed.
            @SuppressLint("PrivateApi")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = "ro.miui.notch";
            Method get = SystemProperties.getMethod("get", typeArgs);
            // Calls SystemProperties.get(String) with the key ro.miui.notch. equals("1") compares
            // the returned object to that string, so only the value "1" counts as having a notch.
            Object hasNotchInt = get.invoke(SystemProperties, valueArgs);
            if (hasNotchInt != null) {
                ret = hasNotchInt.equals("1");
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "error hasNotchInScreen_Xiaomi ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "error hasNotchInScreen_Xiaomi NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e(TAG, "error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        }
        return ret;
    }
}
