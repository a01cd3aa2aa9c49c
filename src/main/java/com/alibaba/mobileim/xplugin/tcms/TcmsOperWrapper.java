package com.alibaba.mobileim.xplugin.tcms;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.service.TCMSService;

/**
 * What the IM kit tells the push channel (tcms) and asks of it: the server time, extra log info,
 * the device token after a login, and the push environment as the kit's environment type.
 */
public class TcmsOperWrapper {

    private static final TcmsOperWrapper sInstance = new TcmsOperWrapper();

    public static TcmsOperWrapper getInstance() {
        return sInstance;
    }

    /** The push service keeps the server time in seconds. */
    public static void updateServerTimeToTcms(long serverTime) {
        TCMSService.sServerTimeOffset = (int) (serverTime / 1000);
    }

    public static void addExtraInfo(String info) {
        XPushManager.addExtraInfo(info);
    }

    /** A logged-in account gets the device's push token bound again. */
    public static void afterLoginSuccess() {
        XPushManager.getInstance().updateDeviceToken();
    }

    public WXType.WXEnvType getWxEnvType() {
        TcmsEnvType type = EnvManager.getInstance().getCurrentEnvType();
        if (type == TcmsEnvType.TEST) {
            return WXType.WXEnvType.test;
        } else if (type == TcmsEnvType.DAILY) {
            return WXType.WXEnvType.daily;
        }
        return WXType.WXEnvType.online;
    }
}
