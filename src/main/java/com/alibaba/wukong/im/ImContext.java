/*
 * Holds process-wide IM runtime state: the application context, the per-user database file name, a
 * low-disk flag and lazily created executors. init wires these up in order. It stores the context,
 * registers services through ServiceHub, and starts read and view receipt handling. It then gives
 * SyncEngine the shared executor and registers a storage-low receiver and a database-deletion
 * command listener. refreshDbName ties the database name to the current login and starts or stops
 * SyncEngine to match.
 */
package com.alibaba.wukong.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.base.WKThreadExecutor;
import com.alibaba.wukong.push.Command;
import com.alibaba.wukong.push.CommandListener;
import com.alibaba.wukong.utils.AndroidTools;

import java.io.File;
import java.util.concurrent.Executor;

public class ImContext {

    private static ImContext instance;
    /**
     * Created once on the main looper, so tasks posted through getMainHandler run on the main
     * thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String dbName;

    protected Context context;
    private boolean lowDiskSpace = false;

    private Executor singleThreadExecutor = null;
    private volatile Executor syncExecutor = null;       //thread pool for sync
    private volatile Executor rpcExecutor = null;       //thread pool for rpc
    private volatile Executor readExecutor = null;       //thread pool for read

    private ImContext() {

    }

    public static synchronized ImContext getInstance() {
        if (instance == null) {
            instance = new ImContext();
        }

        return instance;
    }

    public String getNickname() {
        AuthInfo authInfo = AuthService.getInstance().latestAuthInfo();
        return authInfo == null ? null : authInfo.getNickname();
    }

    /**
     * Uses two thresholds. The storage-low receiver sets the flag at 50 MiB or less; this method
     * reports full only at 5 MiB or less, and clears the flag above 50 MiB. With the flag set, 3
     * MiB free returns true, 20 MiB returns false but keeps checking, and 60 MiB clears the flag
     * so later calls return false without querying disk space.
     */
    public boolean isDiskFull() {

        if (!lowDiskSpace) {
            return false;
        }

        long availableSize = AndroidTools.getAvailableInternalSize();
        if (availableSize <= 5 * 1024 * 1024L) {
            TraceLogger.i("[Base] Disk space full");
            return true;
        } else if (availableSize > 50 * 1024 * 1024L) {
            lowDiskSpace = false;       //reset once enough space is available again
        }

        return false;
    }

    public Executor getExecutor() {
        return WKManager.getExecutor();
    }

    /**
     * The context stored first is the one the database-deletion listener later uses to resolve the
     * file path, and ServiceHub is initialized before the receipt managers start.
     */
    public void init(Context context) {
        this.context = context;
        ServiceHub.getInstance().init(context);

        ReadStatusBatcher.getInstance().sendReadReceipts();
        ViewReceiptManager.getInstance().registerViewHandler();

        SyncEngine.setExecutor(WKManager.getExecutor());

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        this.context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                if (!Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                    return;
                }

                // The disk-size check runs on the shared executor rather than on the broadcast
                // callback.
                getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        long size = AndroidTools.getAvailableInternalSize();
                        if (size <= 50 * 1024 * 1024L) {
                            lowDiskSpace = true;
                            TraceLogger.i("[Base] Disk low space");
                        }
                    }
                });
            }
        }, intentFilter);

        // Deletes the file for the current dbName and then logs out.
        WKManager.registerListener(new CommandListener("CMD_DELETE_DATABASE") {

            @Override
            public void onReceived(Command command) {
                if (command == null) {
                    return;
                }
                File dbPath = ImContext.this.context.getDatabasePath(dbName);
                DBManager.getInstance().deleteDatabase(dbPath);

                //logout
                AuthService.getInstance().logout();
            }
        });
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * Double-checked lazy creation, where the volatile field makes the new executor visible to
     * other threads. The read executor has one thread; the sync and rpc executors have six each.
     */
    public Executor getReadExecutor() {
        if (readExecutor == null) {
            synchronized (ImContext.class) {
                if (readExecutor == null) {
                    readExecutor = new WKThreadExecutor("wk_read_thread_group", 1);
                }
            }
        }
        return readExecutor;
    }

    /**
     * Locks the instance rather than ImContext.class as the other getters do; it creates a
     * one-thread executor.
     */
    public synchronized Executor getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            singleThreadExecutor = new WKThreadExecutor("wk_single_thread_group", 1);
        }

        return singleThreadExecutor;
    }

    public Executor getSyncExecutor() {
        if (syncExecutor == null) {
            synchronized (ImContext.class) {
                if (syncExecutor == null) {
                    syncExecutor = new WKThreadExecutor("wk_sync_thread_group", 6);
                }
            }
        }
        return syncExecutor;
    }

    public Executor getRpcExecutor() {
        if (rpcExecutor == null) {
            synchronized (ImContext.class) {
                if (rpcExecutor == null) {

                    rpcExecutor = new WKThreadExecutor("wk_rpc_thread_group", 6);
                }
            }
        }

        return rpcExecutor;
    }

    /**
     * Reads the field once without locking and falls back to refreshDbName when it is null. That
     * fallback also launches SyncEngine when a user is logged in.
     */
    public String getDbName() {
        String name = dbName;
        if (name == null) {
            return refreshDbName();
        } else {
            return name;
        }
    }

    /**
     * Missing auth info or an openId of 0 clears the name and stops SyncEngine. Otherwise the name
     * is the MD5 of openId@domain followed by .db; for example, openId 42 with domain d hashes
     * "42@d". SyncEngine is launched with that same user id on every such call.
     */
    public synchronized String refreshDbName() {
        AuthInfo authInfo = AuthService.getInstance().latestAuthInfo();
        if (authInfo == null || authInfo.getOpenId() == 0) {
            if (dbName != null) {
                dbName = null;
                TraceLogger.i("[Base] reset db null");
            }
            SyncEngine.stop();
        } else {
            String userId = authInfo.getOpenId() + "@" + authInfo.getDomain();
            String hash = ImUtils.md5(userId);
            dbName = hash + ".db";
            TraceLogger.i("[Base] reset db " + hash);

            //Launch SyncEngine when db is reset
            SyncEngine.launch(userId);
        }

        return dbName;
    }

    public long getOpenId() {
        return AuthService.getInstance().getOpenId();
    }

}
