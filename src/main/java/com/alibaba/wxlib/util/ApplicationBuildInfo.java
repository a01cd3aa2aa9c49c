/*
 * Reads the host app's label and version name through SysUtil.sApp, which must be set before
 * either method is called.
 */
package com.alibaba.wxlib.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Name and version of the app that hosts the IM kit.
 */
public class ApplicationBuildInfo {

    public static String getAppName() {
        ApplicationInfo info = SysUtil.sApp.getApplicationInfo();
        // The label is a CharSequence, which String.valueOf flattens to a plain String.
        return String.valueOf(SysUtil.sApp.getPackageManager().getApplicationLabel(info));
    }

    public static String getAppVersionName() {
        try {
            PackageInfo info = SysUtil.sApp.getPackageManager().getPackageInfo(SysUtil.sApp.getPackageName(), 0);
            // versionName is null when the manifest declares no version name.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty string rather than null.
            return "";
        }
    }
}
