package com.alibaba.mobileim.xplugin.support;

import android.content.Context;

import java.util.Map;

/**
 * The device facts that feedback messages and anonymous logins carry.
 */
public interface IXDeviceInfoHelper {

    Map<String, String> getDeviceInfo(Context context);

    Map<String, String> getLoginDeviceInfo(Context context);
}
