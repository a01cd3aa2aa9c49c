/*
 * Tracks per-user sync progress (pts, seq, timestamp, high pts, a token and a minimum create time)
 * for one sync topic and runs that topic's sync tasks one at a time. State is read from
 * preferences once into syncInfoCache and after that is served from memory. saveSyncInfo writes
 * preferences first and updates the cache only after that write succeeds. Tasks enter a one-slot
 * waiting queue through enqueueTask; runNextTask moves one into a one-slot running queue and runs
 * it, and endTask frees that slot and starts the next. Subclasses supply the key prefix, the topic
 * name and the handler map.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.sync.SyncDataHandler;
import com.alibaba.wukong.sync.SyncEventListener;
import com.alibaba.wukong.utils.PrefsTools;
import com.alibaba.wukong.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps the sync state of a topic and runs its queued sync tasks one at a time.
 */
public abstract class AbstractSyncManager {

    /**
     * Copy-on-write, so a caller iterating the list from getListeners is not disturbed by a
     * concurrent add or remove.
     */
    private final List<SyncEventListener> listeners
            = new CopyOnWriteArrayList<SyncEventListener>();

    /**
     * Holds at most one waiting task; while it is full, enqueueTask returns false and the offered
     * task is not queued.
     */
    private final BlockingQueue<SyncTask> taskQueue
            = new LinkedBlockingQueue<SyncTask>(1);

    /**
     * single task scheduler,
     * tasks are started by {@link #runNextTask}
     */
    private final BlockingQueue<SyncTask> runningQueue
            = new LinkedBlockingQueue<SyncTask>(1);

    /**
     * Built lazily from the logged-in user's open id and cleared by reset, so after a user switch
     * the next read or save builds new keys.
     */
    private volatile SyncKeys syncKeys;

    private volatile SyncState syncInfoCache;

    /**
     * builds the preference keys for the current user
     */
    private SyncKeys buildSyncKeys() {
        AuthInfo info = AuthService.getInstance().latestAuthInfo();
        if (info != null) {
            long openId = info.getOpenId();
            if (openId > 0) {
                // The open id is turned into a hex digest and appended after the subclass prefix,
                // so for SyncAManager each key ends with "A_" followed by that hex. Without auth
                // info or a positive open id there are no keys, and callers treat the state as
                // invalid.
                String id = Utils.digestToHex((openId + "").getBytes(), "MD5");
                return SyncKeys.forSuffix(getKeyPrefix() + id);
            }
        }
        return null;
    }

    /**
     * run next task synced
     */
    public synchronized void runNextTask() {
        // A task in the running slot means one is still in progress; the waiting task stays queued
        // until endTask clears the slot.
        if (!runningQueue.isEmpty()) {
            TraceLogger.i("[SYNC] sync task is running, remain " + taskQueue.size());
            return;
        }
        SyncTask task = taskQueue.poll();
        if (task == null) {
            TraceLogger.i("[SYNC] sync task queue is empty");
            return;
        }
        if (runningQueue.offer(task)) {
            // run executes on the calling thread while this monitor is held; the slot stays
            // occupied after it returns until endTask is called.
            task.run();
        } else {
            TraceLogger.e("[SYNC] sync task add to run fail");
        }
    }

    public void addListener(SyncEventListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(SyncEventListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * marks the running task as finished and starts the next one
     */
    synchronized void endTask() {
        TraceLogger.i("[SYNC] sync task end");
        // The slot must be freed before runNextTask, otherwise runNextTask would still see the old
        // task and start nothing.
        runningQueue.poll();
        runNextTask();
    }

    /**
     * sync state is in ram first
     */
    public synchronized SyncState getSyncInfo() {
        if (syncInfoCache != null) {
            // A cache hit hands out a copy, so the caller cannot change the cached state through
            // it.
            return syncInfoCache.copy();
        }
        if (syncKeys == null) {
            syncKeys = buildSyncKeys();
        }
        if (syncKeys == null) {
            TraceLogger.e("[SYNC] syncInfo invalid");
            return null;
        }
        // Missing preference values default to 0 and an empty token, which is also the state of a
        // topic that has never synced.
        SyncState info = new SyncState();
        info.pts = PrefsTools.getInstance().getLong(syncKeys.ptsKey, 0L);
        info.seq = PrefsTools.getInstance().getLong(syncKeys.seqKey, 0L);
        info.timestamp = PrefsTools.getInstance().getLong(syncKeys.timeKey, 0L);
        info.highPts = PrefsTools.getInstance().getLong(syncKeys.hPtsKey, 0L);
        info.syncToken = PrefsTools.getInstance().getString(syncKeys.tooLongKey, "");
        info.topic = getSyncType();
        info.minCreateTime = PrefsTools.getInstance().getLong(syncKeys.createTimeKey, 0L);
        syncInfoCache = info;
        if (info.pts == 0 && info.highPts == 0) {
            TraceLogger.i("[SYNC] get syncInfo %s", info.toString());
        }
        return info;
    }

    public synchronized void reset() {
        syncKeys = null;
        syncInfoCache = null;
        // Clearing both queues drops any waiting and running task; a task that later calls endTask
        // only finds an empty slot.
        taskQueue.clear();
        runningQueue.clear();
    }

    List<SyncEventListener> getListeners() {
        return listeners;
    }

    public boolean enqueueTask(SyncTask task) {
        return taskQueue.offer(task);
    }

    synchronized boolean saveSyncInfo(SyncState info) {
        if (syncKeys == null) {
            syncKeys = buildSyncKeys();
        }
        if (info == null || syncKeys == null) {
            TraceLogger.e("[SYNC] syncInfo invalid in update");
            return false;
        }
        Map<String, Long> items = new HashMap<String, Long>();
        items.put(syncKeys.ptsKey, info.pts);
        items.put(syncKeys.seqKey, info.seq);
        items.put(syncKeys.timeKey, info.timestamp);
        items.put(syncKeys.hPtsKey, info.highPts);
        // A non-positive minCreateTime is not written, so the value already stored is kept.
        if (info.minCreateTime > 0) {
            items.put(syncKeys.createTimeKey, info.minCreateTime);
        }
        boolean ret = PrefsTools.getInstance().putLong(items);
        if (!ret) {
            TraceLogger.e("[SYNC] save syncInfo to sp failed");
            return false;
        }
        // An empty token overwrites neither the stored token nor the cached one: the cached token
        // is copied into info, so the new cache entry keeps it.
        if (!TextUtils.isEmpty(info.syncToken)) {
            PrefsTools.getInstance().putString(syncKeys.tooLongKey, info.syncToken);
        } else if (syncInfoCache != null
                && !TextUtils.isEmpty(syncInfoCache.syncToken)) {
            info.syncToken = syncInfoCache.syncToken;
        }
        info.topic = getSyncType();
        // The cache now holds the caller's object rather than a copy, so later changes the caller
        // makes to info also change the cached state.
        syncInfoCache = info;

        TraceLogger.i("[SYNC] update syncInfo %s, key %s", info.toString(), syncKeys.ptsKey);
        return true;
    }

    /**
     * @return prefix used in the preference keys of this sync topic
     */
    protected abstract String getKeyPrefix();

    /**
     * @return the sync topic name
     */
    protected abstract String getSyncType();

    /**
     * Maps each sync object type to the handler for it.
     */
    protected abstract Map<Integer, SyncDataHandler<Object>> getHandlers();

    static class SyncKeys {
        public String ptsKey = "WK_SYNC_PTS_";

        public String seqKey = "WK_SYNC_SEQ_";

        public String timeKey = "WK_SYNC_TIME_";

        public String hPtsKey = "WK_SYNC_H_PTS_";

        public String tooLongKey = "WK_SYNC_TOOLONG2_TAG";

        public String createTimeKey = "WK_SYNC_CREATE_TIME";

        public SyncKeys() {}

        /**
         * Appends the given string to every base name, so each key starts with its fixed base
         * name.
         */
        static SyncKeys forSuffix(String prefix) {
            SyncKeys keys = new SyncKeys();
            keys.ptsKey = keys.ptsKey + prefix;
            keys.seqKey = keys.seqKey + prefix;
            keys.timeKey = keys.timeKey + prefix;
            keys.hPtsKey = keys.hPtsKey + prefix;
            keys.tooLongKey = keys.tooLongKey + prefix;
            keys.createTimeKey = keys.createTimeKey + prefix;
            return keys;
        }
    }
}
