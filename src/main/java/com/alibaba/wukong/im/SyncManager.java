/*
 * Process-wide holder of sync state: the network connection flag, the database name derived from
 * the user key, and the executor. init registers a network listener once; it sets the flag and
 * then resumes or pauses SyncTaskExecutor. SyncDatabase reads getDbName, and TimeoutRequestFilter
 * reads isConnected.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.NetworkListener;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SyncManager {

    public static SyncManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SyncManager() {
    }

    /**
     * The holder class is loaded on first getInstance, and JVM class setup creates the single
     * instance exactly once.
     */
    static class InstanceHolder {
        static SyncManager INSTANCE = new SyncManager();
    }

    private boolean initialized = false;

    private boolean connected = false;

    private String dbName = null;

    private Executor executor = null;

    private void registerNetworkListener() {
        LWP.addNetworkListener(new NetworkListener.NetworkListenerAdapter() {
            @Override
            public void onConnected() {
                // The flag is set before resume, so work resumed here already sees the connection
                // as up.
                connected = true;
                SyncTaskExecutor task = SyncTaskExecutor.getInstance();
                task.resume();
            }

            @Override
            public void onDisconnected(Exception reason) {
                connected = false;
                SyncTaskExecutor task = SyncTaskExecutor.getInstance();
                task.pause();
            }
        });
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        registerNetworkListener();
        initialized = true;
    }

    public Executor getExecutor() {
        synchronized (this) {
            if (executor == null) {
                // A default pool of two threads is created on first use unless setExecutor ran
                // earlier.
                executor = Executors.newFixedThreadPool(2);
            }
        }
        return executor;
    }

    public void setExecutor(Executor executor) {
        synchronized (this) {
            // A null argument is ignored, and the current or default pool is kept.
            if (executor != null) {
                this.executor = executor;
            }
        }
    }

    public String getDbName() {
        return dbName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setUserKey(String userKey) {
        // The executor is stopped before the database name changes, so its work does not continue
        // against the previous user's database.
        SyncTaskExecutor.getInstance().stop();
        if (TextUtils.isEmpty(userKey)) {
            dbName = null;
            return;
        }
        try {
            // The name is the 32-character MD5 hex of the key's UTF-8 bytes plus ".db", 35
            // characters in all.
            dbName = CodecUtils.md5(userKey.getBytes("utf-8")) + ".db";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
