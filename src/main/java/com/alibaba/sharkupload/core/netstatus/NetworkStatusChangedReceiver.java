package com.alibaba.sharkupload.core.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the device's connectivity changes and hands them to NetworkStatusProvider.
 */
public class NetworkStatusChangedReceiver extends BroadcastReceiver {

    public interface NetworkStatusChangedListener {
        void onNetStatusChange();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStatusProvider.onChange(context, intent);
    }
}
