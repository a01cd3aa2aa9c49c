package com.alibaba.tcms.hwpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.XPushManager;

/**
 * Hears the Huawei push module's token and messages: a token is sent on to the push channel.
 */
public class HWBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "HWBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        WxLog.d(TAG, "onReceive " + intent.getAction());
        if ("com.alibaba.hwpush.action_token".equals(intent.getAction())) {
            XPushManager.getInstance().updateDeviceToken();
        }
    }
}
