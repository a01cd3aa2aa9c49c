/*
 * Collects the acks for one batch of sync data and settles the batch once all have succeeded, one
 * has failed, or a timer has run out. Acks registered through track sit in a concurrent map, and
 * each onAckSuccess removes one. When the map is empty, the before callbacks commit, the push
 * callback gets success or failure, and the after callbacks run. failAck, failed and the timeout
 * instead roll back every before callback. finish sets the flag that makes later success and
 * failure calls return early.
 */
package com.alibaba.wukong.auth;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.sync.SyncAck;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AckTracker {
    public interface AckListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * commit runs in registration order on success and stops at the first false; on failure,
     * rollback runs on every callback.
     */
    public interface AckProcessCallback {
        /**
         * @return false表示处理失败
         */
        boolean commit();

        void rollback();
    }

    /**
     * Shared by every tracker; each tracker removes only its own timeoutTask, so cancelling one
     * timer leaves other trackers' timers running.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ReceiverMessageHandler.AckCallback ackCallback;
    /**
     * Used as a set, where only the keys matter. An empty map means nothing is pending, so
     * onAckSuccess(null) settles the batch at once.
     */
    private Map<SyncAck, Boolean> pendingAcks = new ConcurrentHashMap<SyncAck, Boolean>();
    private List<AckProcessCallback> beforeCallbacks = null;
    private List<AckListener> afterCallbacks = null;
    private volatile boolean finished = false;

    public AckTracker(ReceiverMessageHandler.AckCallback callback) {
        ackCallback = callback;
        // mTimeout and timeoutTask are declared below, but instance initializers run before this
        // body, so the timer is posted with 20000 ms.
        mMainHandler.postDelayed(timeoutTask, mTimeout);
    }

    private long mTimeout = 1000 * 20;

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Silent: the push callback is not told of the failure, but before callbacks still
            // roll back and after callbacks still get onFailure.
            failInternal(null, "408", true);
        }
    };

    /**
     * Clearing both lists after setting finished means a repeated settle would find nothing to
     * run.
     */
    private synchronized void finish() {
        finished = true;

        if (null != beforeCallbacks) {
            beforeCallbacks.clear();
        }

        if (null != afterCallbacks) {
            afterCallbacks.clear();
        }

        TraceLogger.i("[SYNC] ack finish");
    }

    public void track(SyncAck ack) {
        pendingAcks.put(ack, true);
    }

    /**
     * Returns null, not an empty list, for a count of 0 or less, so callers must check before
     * indexing.
     */
    public List<SyncAck> createAcks(int count) {
        if (count <= 0) {
            return null;
        }

        List<SyncAck> acks = new ArrayList<SyncAck>();
        for (int i = 0; i < count; i++) {
            acks.add(new SyncAck(this));
        }
        return acks;
    }

    public void failed(String reason) {
        failAck(null, reason);
    }

    public SyncAck newAck(String tag) {
        return new SyncAck(this, tag);
    }

    /**
     * Restarts the timer from now; for example, setTimeout(60000) right after construction
     * replaces the default 20 s wait with 60 s.
     */
    public void setTimeout(long timeout) {
        mTimeout = timeout;
        mMainHandler.removeCallbacks(timeoutTask);
        mMainHandler.postDelayed(timeoutTask, timeout);
    }

    /**
     * Returns true when there is nothing to commit or every commit returned true; rollback results
     * are ignored, so the failure path always returns true.
     */
    private boolean runBeforeCallbacks(boolean success) {
        if (null == beforeCallbacks) {
            return true;
        }
        if (success) {
            for (AckProcessCallback callback : beforeCallbacks) {
                if (!callback.commit()) {
                    return false;
                }
            }
        } else {
            for (AckProcessCallback callback : beforeCallbacks) {
                callback.rollback();
            }
        }
        return true;
    }

    /**
     * ack may be null; then nothing is removed and the call only checks whether the map is already
     * empty, which settles a tracker that never had acks.
     */
    public void onAckSuccess(SyncAck ack) {
        String tag = ack == null ? null : ack.getTag();
        TraceLogger.i("[SYNC] ack succ %s remain %d", tag, pendingAcks.size());
        if (finished) {
            // 比如已失败过了，就不清理了
            return;
        }
        // A second success for the same ack, or one for an ack never tracked, is logged and
        // otherwise ignored, but the empty check below still runs.
        if (ack != null && pendingAcks.remove(ack) == null) {
            TraceLogger.e("[SYNC] ack not match " + tag);
        }
        if (pendingAcks.isEmpty()) {
            // Cancelling first keeps the timeout from rolling back a batch that is already
            // committing.
            mMainHandler.removeCallbacks(timeoutTask);
            if (runBeforeCallbacks(true)) {
                TraceLogger.i("[SYNC] ack & process succ");
                AckUtils.ackSuccess(ackCallback);
                runAfterCallbacks(true);
            } else {
                TraceLogger.e("[SYNC] ack & process fail");
                AckUtils.ackFailed(ackCallback, "beforeProcess failed");
                runAfterCallbacks(false);
            }
            finish();
        }
    }

    private void runAfterCallbacks(boolean success) {
        if (null == afterCallbacks) {
            return;
        }
        if (success) {
            for (AckListener callback : afterCallbacks) {
                callback.onSuccess();
            }
        } else {
            for (AckListener callback : afterCallbacks) {
                callback.onFailure();
            }
        }
    }

    public void failAck(SyncAck ack, String reason) {
        failInternal(ack, reason, false);
    }

    /**
     * Shared by failAck, failed and the timeout; silent only skips the push callback.
     */
    private void failInternal(SyncAck ack, String reason, boolean silent) {
        String tag = ack == null ? null : ack.getTag();
        TraceLogger
                .e("[SYNC] ack failed " + (tag == null ? "remain: " + pendingAcks.keySet()
                        .toString() : tag) + " " + reason);
        // The log above still runs after finish, so late failures stay visible.
        if (finished) {
            return;
        }
        mMainHandler.removeCallbacks(timeoutTask);
        runBeforeCallbacks(false);

        if (!silent) {
            if (ackCallback != null) {
                AckUtils.ackFailed(ackCallback, reason);
            }
        }
        runAfterCallbacks(false);
        finish();
    }

    /**
     * Synchronized like finish, so the list is not created or grown while it is being cleared.
     */
    public synchronized void addBeforeCallback(AckProcessCallback callback) {
        if (beforeCallbacks == null) {
            beforeCallbacks = new ArrayList<AckProcessCallback>();
        }
        beforeCallbacks.add(callback);
    }

}
