/*
 * Reports whether the device has a network and whether it is wifi, and calls listeners when
 * Android broadcasts a connectivity change. One receiver is registered with the application
 * context when the first listener arrives, and it is unregistered when the last listener leaves.
 * Registering and removing are synchronized, so the receiver is never registered twice.
 */
package com.alibaba.mobileim.lib.model.httpmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alibaba.wxlib.util.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's network as Android's connectivity service tells it: whether there is one, whether
 * it is wifi, and listeners told of each change (the connectivity broadcast is heard while a
 * listener is registered).
 */
public class NetWorkState {

    public interface INetWorkStateChangeListener {
        void onNetWorkChange();
    }

    private final Context mContext;
    private final List<INetWorkStateChangeListener> mListeners = new CopyOnWriteArrayList<INetWorkStateChangeListener>();
    private BroadcastReceiver mReceiver;

    public NetWorkState(Context context) {
        // The application context keeps the receiver registration from being tied to the lifetime
        // of whatever context was passed in.
        mContext = context.getApplicationContext();
    }

    public boolean isNetWorkNull() {
        return !NetworkUtil.isNetworkAvailable(mContext);
    }

    public boolean isWifiNetWork() {
        return NetworkUtil.isWifi(mContext);
    }

    public synchronized void addNetWorkChangeListener(INetWorkStateChangeListener listener) {
        // A null or already-registered listener is ignored, so each listener is called at most
        // once per broadcast.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The copy-on-write list lets a listener remove itself from inside
                    // onNetWorkChange.
                    for (INetWorkStateChangeListener l : mListeners) {
                        l.onNetWorkChange();
                    }
                }
            };
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeNetWorkChangeListener(INetWorkStateChangeListener listener) {
        mListeners.remove(listener);
        // Only the last removal unregisters, and mReceiver is cleared so the next add registers a
        // fresh receiver.
        if (mListeners.isEmpty() && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
