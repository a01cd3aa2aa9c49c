/*
 * Listens for broadcast intents and, when the action is the kickout action or the logout action,
 * calls clearLoginState, which currently does nothing; any other action is ignored, and both
 * recognised actions take the same path.
 */
package com.alibaba.android.rainbow_infrastructure.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 退出播送
 * 
 */
public class LogoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();
        if ("com.alibaba.wukong.auth.KICKOUT".equals(action)) {

            clearLoginState(context);

        } else if ("com.alibaba.wukong.auth.LOGOUT".equals(action)) {

            clearLoginState(context);
        }

    }

    // 目前不做任何处理
    private void clearLoginState(Context context) {
    }
}
