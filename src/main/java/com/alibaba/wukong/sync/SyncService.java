/*
 * Entry point that routes sync work and listeners by SyncType to one of two managers created with
 * the singleton. SYNC_A goes to a SyncAManager, and every other type, including null, goes to a
 * SyncHandlerRegistry. A started task is wrapped in a SyncTask and queued on the chosen manager,
 * and then that manager is asked to run its next task.
 */
package com.alibaba.wukong.sync;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.auth.AbstractSyncManager;
import com.alibaba.wukong.auth.SyncAManager;
import com.alibaba.wukong.auth.SyncEnvelope;
import com.alibaba.wukong.auth.SyncHandlerRegistry;
import com.alibaba.wukong.auth.SyncState;
import com.alibaba.wukong.auth.SyncTask;
import com.alibaba.wukong.base.AckUtils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class SyncService {

    // sync version
    public final static int VERSION_INT = 6;
    public final static String VERSION_MODULE = "sy";

    private static SyncService instance;
    private AbstractSyncManager syncManager;
    private AbstractSyncManager syncAManager;

    private SyncService() {
        syncManager = new SyncHandlerRegistry();
        syncAManager = new SyncAManager();
    }

    public static synchronized SyncService getInstance() {
        if (instance == null) {
            instance = new SyncService();
        }
        return instance;
    }

    /**
     * A null model is acknowledged as failed at once. When enqueueTask refuses the task, the
     * method logs and returns without calling the callback; otherwise runNextTask follows the
     * enqueue.
     */
    private void runSync(AbstractSyncManager syncManager, SyncEnvelope model, ReceiverMessageHandler.AckCallback ack) {
        if (model == null) {
            TraceLogger.e("[SYNC] SyncPushModel null");
            AckUtils.ackFailed(ack, "model is null");
            return;
        }
        final SyncTask task = new SyncTask(syncManager, model, ack);

        if (!syncManager.enqueueTask(task)) {
            TraceLogger.e("[SYNC] sync is running");
            return;
        }
        syncManager.runNextTask();
    }

    public SyncState getSyncAInfo() {
        return this.syncAManager.getSyncInfo();
    }

    public SyncState getSyncInfo() {
        return this.syncManager.getSyncInfo();
    }

    public void registerSyncListener(SyncType syncType, SyncEventListener listener) {
        if (SyncType.SYNC_A == syncType) {
            this.syncAManager.addListener(listener);
        } else {
            this.syncManager.addListener(listener);
        }
    }

    /**
     * The regular manager is reset first, then the SYNC_A one. This is the only method that takes
     * the service lock.
     */
    public synchronized void reset() {
        this.syncManager.reset();
        this.syncAManager.reset();
    }

    public void startTask(SyncType syncType, SyncEnvelope model, ReceiverMessageHandler.AckCallback ack) {
        if (SyncType.SYNC_A == syncType) {
            runSync(this.syncAManager, model, ack);
        } else {
            runSync(this.syncManager, model, ack);
        }
    }

    public void unregisterSyncListener(SyncType syncType, SyncEventListener listener) {
        if (SyncType.SYNC_A == syncType) {
            this.syncAManager.removeListener(listener);
        } else {
            this.syncManager.removeListener(listener);
        }
    }
}
