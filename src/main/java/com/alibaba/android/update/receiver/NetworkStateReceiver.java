/*
 * Looks up a logger through the service proxy and stops if either is missing. It then compares the
 * current time with a timestamp kept in the update preferences, and starts a silent update when
 * the gap exceeds ten seconds.
 */
package com.alibaba.android.update.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.android.proxy.CommonLogger;
import com.alibaba.android.proxy.ProxyLocator;
import com.alibaba.android.proxy.ServiceProxy;
import com.alibaba.android.update.UpdateManager;
import com.alibaba.android.update.UpdatePreferences;

/**
 * Runs a silent update check when a broadcast arrives more than 10 seconds
 * after the previous one.
 */
public class NetworkStateReceiver extends BroadcastReceiver
{

    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ServiceProxy proxy = ProxyLocator.getProxy();
        if (proxy == null) {
            return;
        }
        CommonLogger logger = (CommonLogger) proxy.getService("common_logger");
        if (logger == null) {
            return;
        }

        logger.logd(TAG, "update->onReceive");
        long now = System.currentTimeMillis();
        UpdatePreferences preferences = UpdatePreferences.getInstance(context);
        SharedPreferences shared = preferences.getSharedPreferences();
        long pre = shared.getLong("update_preference_change_timestamp", 0);
        // Example: on first run pre is 0, so the gap is huge and the update runs; a broadcast 4
        // seconds after the last gives 4000, so it is skipped.
        if (now - pre > 10*1000) {
            UpdateManager.getInstance().executeInSilent(context);
        }
        // Rewritten even when the update was skipped, so broadcasts arriving less than ten seconds
        // apart never trigger one.
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("update_preference_change_timestamp", now);
        editor.commit();
    }

}
