/*
 * Supplies a device info helper that reports the phone's model, system release, brand and SDK
 * level, and the app's version name, as string maps.
 */
package com.alibaba.mobileim.xplugin.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the support helpers of the kit.
 */
public class CreatorUtil {

    /**
     * Each call returns a new helper; it holds no state.
     */
    public static IXDeviceInfoHelper createDeviceInfoHelper() {
        return new DeviceInfoHelper();
    }

    /** Reads the device's model and system and the app's version. */
    private static class DeviceInfoHelper implements IXDeviceInfoHelper {

        @Override
        public Map<String, String> getDeviceInfo(Context context) {
            // Builds on the login map and adds brand and sdk_int, so it holds every key of
            // getLoginDeviceInfo plus those two.
            Map<String, String> info = getLoginDeviceInfo(context);
            info.put("brand", Build.BRAND);
            info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
            return info;
        }

        @Override
        public Map<String, String> getLoginDeviceInfo(Context context) {
            Map<String, String> info = new HashMap<String, String>();
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            // With a null context or an unknown package name, the app_version key is left out
            // rather than set to a placeholder.
            if (context != null) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    info.put("app_version", packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            return info;
        }
    }
}
