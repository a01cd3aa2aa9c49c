/*
 * Process-wide wrapper over one LocalBroadcastManager, with register, unregister and send passed
 * straight through. release drops only this wrapper, so receivers already registered stay with the
 * manager.
 */
package com.alibaba.security.biometrics.build;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 进程内广播：认证界面把结果发回给处理器，交给 LocalBroadcastManager 完成
 */
public class LocalBroadcastHelper {
    private static LocalBroadcastHelper instance;

    private final LocalBroadcastManager manager;

    private LocalBroadcastHelper(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            // The first caller's context decides the binding; later calls ignore their argument.
            instance = new LocalBroadcastHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendLocalBroadcast(Intent intent) {
        // True when at least one registered receiver matched the intent.
        return manager.sendBroadcast(intent);
    }
}
