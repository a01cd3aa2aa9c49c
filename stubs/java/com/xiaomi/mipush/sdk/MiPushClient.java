// Stand-in for the Xiaomi push SDK's MiPushClient. No Xiaomi push notifications are shown here,
// so there are none to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void clearNotification(Context context) {
    }
}
