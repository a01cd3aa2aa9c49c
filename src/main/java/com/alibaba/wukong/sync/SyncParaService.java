/*
 * Runs para sync tasks one at a time. startTask wraps a push model and its ack callback into a
 * ParaSyncTask and queues it. select starts the next queued task only when none is running, and
 * endTask frees the running slot and starts the next one. The queues are static, so every caller
 * shares them through the singleton.
 */
package com.alibaba.wukong.sync;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.auth.ParaSyncTask;
import com.alibaba.wukong.auth.SyncEnvelope;
import com.alibaba.wukong.base.AckUtils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SyncParaService {

    private static BlockingQueue<ParaSyncTask> pendingTasks;
    private static BlockingQueue<ParaSyncTask> runningTasks;
    private static SyncParaService instance;

    static {
        // Up to ten tasks wait and at most one runs; when the waiting queue is full, startTask
        // logs and drops the new task.
        pendingTasks = new LinkedBlockingQueue<ParaSyncTask>(10);
        runningTasks = new LinkedBlockingQueue<ParaSyncTask>(1);
    }

    private SyncParaService() {
    }

    public static synchronized SyncParaService getInstance() {
        if (instance == null) {
            instance = new SyncParaService();
        }
        return instance;
    }

    private synchronized void select() {
        if (!runningTasks.isEmpty()) {
            TraceLogger.i("[SYNC] sync para task is running, remain " + pendingTasks.size());
            return;
        }

        ParaSyncTask task = pendingTasks.poll();
        if (task == null) {
            TraceLogger.i("[SYNC] sync para task queue is empty");
            return;
        }

        if (runningTasks.offer(task)) {
            // The task runs on the calling thread while the service lock is held. The running slot
            // stays taken until endTask is called, so no further task starts before that call.
            task.run();
        } else {
            TraceLogger.e("[SYNC] sync para task add to run fail");
        }
    }

    public synchronized void endTask() {
        TraceLogger.i("[SYNC] sync para task end");
        runningTasks.poll();
        select();
    }

    public synchronized boolean isIdling() {
        return runningTasks.isEmpty();
    }

    public synchronized void reset() {
        pendingTasks.clear();
        runningTasks.clear();
    }

    public synchronized void startTask(SyncEnvelope model, ReceiverMessageHandler.AckCallback cb) {
        if (model == null) {
            TraceLogger.e("[SYNC] SyncPushModel para null");
            AckUtils.ackFailed(cb, "model is null");
            return;
        }
        final ParaSyncTask task = new ParaSyncTask(model, cb);
        if (!pendingTasks.offer(task)) {
            TraceLogger.e("[SYNC] sync para task is busy");
            return;
        }
        select();
    }
}
