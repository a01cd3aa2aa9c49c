package com.alibaba.tcms.client;

import android.os.Build;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Facts about the push SDK's host, gathered once when the push service starts.
 */
public class SDKHelper {

    private static SDKHelper instance;

    public final String packageName;
    public final String deviceModel;
    public final int osVersion;

    private SDKHelper() {
        packageName = SysUtil.sApp.getPackageName();
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.SDK_INT;
    }

    public static synchronized SDKHelper getInstance() {
        if (instance == null) {
            instance = new SDKHelper();
        }
        return instance;
    }
}
