// Stand-in for the Umeng common SDK's UMConfigure: keeps the app key and channel it is given;
// nothing is sent to Umeng's servers.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static String appKey;
    private static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }
}
