/*
 * Runs one sync pass for a push message, using syncSource for the stored state, handlers and
 * listeners, and syncStore for server requests. Every path ends in finish or ackDiff, which lead
 * into endSync, so syncSource.endTask runs once per task; a main-thread timer does the same if
 * nothing else does. Data dispatch goes through an AckTracker: handlers run on a shared executor,
 * and the tracker's commit or rollback callback decides whether the new state is saved and what
 * follows. The cached syncState is replaced only after syncSource saves a new state.
 */
package com.alibaba.wukong.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.base.WKThreadExecutor;
import com.alibaba.wukong.sync.SyncAck;
import com.alibaba.wukong.sync.SyncData;
import com.alibaba.wukong.sync.SyncDataHandler;
import com.alibaba.wukong.sync.SyncEventListener;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;
import com.selrovel.pack.common.CastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 一次同步任务：
 * 1. 从syncSource获取当前SyncInfo
 * 2. 按消息类型处理tooLong、tooLong2或普通同步数据，数据分发给handler，包含ack的处理回调
 * 3. 全部ack成功后更新同步状态，必要时继续拉取diff或ack/diff2
 * 4. 超时后结束本次同步任务
 */
public class SyncTask {
    /**
     * 超时时间（毫秒），超时后结束同步任务
     */
    private volatile int timeoutMs = 30000;

    /**
     * 是否已结束同步
     */
    private volatile boolean ended = false;

    /**
     * 同步状态记录（pts,seq,token,timestamp）
     */
    private volatile SyncState syncState;

    /**
     * Created once by getExecutor and shared by every SyncTask, so handler and listener work from
     * all tasks runs on the same pool.
     */
    private static Executor sharedExecutor;

    /**
     * The push ack: normal data hands it to the tracker, both tooLong types ack it straight away,
     * and a null syncInfo fails it.
     */
    private ReceiverMessageHandler.AckCallback ackCallback;
    /**
     * Source of the cached state, handlers and listeners; it also saves state and ends the task.
     */
    private AbstractSyncManager syncSource;

    /**
     * 收到的同步消息
     */
    private SyncEnvelope syncPayload;

    /**
     * Posted in run for timeoutMs. Ack trackers keep their own timers (20 s by default, 60 s for
     * tooLong2), so a tracker can still commit after this runnable has ended the task; endSync
     * then ignores the later finish.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            endSync();
        }
    };

    /**
     * Before callback for batches that must not change state: commit and rollback both just end
     * the task, and commit returns true, so the tracker reports the push ack as a success.
     */
    private AckTracker.AckProcessCallback ackProcessCallback = new AckTracker.AckProcessCallback() {
        @Override
        public boolean commit() {
            finish();
            return true;
        }

        @Override
        public void rollback() {
            finish();
        }
    };

    public SyncTask(AbstractSyncManager scene, SyncEnvelope mesPayload,
                    ReceiverMessageHandler.AckCallback callback) {
        syncSource = scene;
        syncPayload = mesPayload;
        ackCallback = callback;
    }

    /**
     * 通过获取diff重试
     */
    private void retryFetchDiff() {
        // Restarts from the cached state, not from anything carried in the push.
        fetchDiff(syncState);
    }

    /**
     * 查询服务端同步状态，更新成功则ackDiff
     */
    private void queryStateFallback() {
        // Used for tooLong2 when there are no listeners to wait for: the fetched state is saved
        // and acked at once. If the save or the request fails, the task just ends.
        syncStore.fetchState(syncState, new Callback<SyncState>() {

            @Override
            public void onSuccess(final SyncState state) {
                TraceLogger.i("[Sync] tooLong2 getState success no listeners %s", state.toString());
                    if (updateSyncState(state)) {
                        ackDiff(state);
                    } else {
                        finish();
                    }
            }

            @Override
            public void onProgress(SyncState data, int progress) {
            }

            @Override
            public void onException(String code, String reason) {
                finish();
            }
        });
    }

    /**
     * 结束同步任务，只执行一次
     */
    private void endSync() {
        // endTask runs before ended is set; ended keeps finish, the timer and ackDiff from calling
        // endTask a second time.
        if (ended) {
            return;
        }

        syncSource.endTask();
        ended = true;
    }

    /**
     * 立即退出同步，并取消超时回调
     */
    private void finish() {
        // Can be called any number of times; only the first call reaches endTask.
        mMainHandler.removeCallbacks(finishRunnable);
        endSync();
    }

    /**
     * 同一handler待分发的数据及其ack
     */
    static class PendingDispatch {
        /**
         * Items for one handler, in payload order; each is wrapped in SyncData when the handler is
         * packaged.
         */
        private List<Object> items = new ArrayList<Object>();

        /**
         * One ack covers all of this handler's items.
         */
        private SyncAck ack;

        PendingDispatch(SyncAck ack) {
            this.ack = ack;
        }

        void add(Object item) {
            items.add(item);
        }
    }

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static SyncApi syncStore;
    static {
        syncStore = new SyncApi();
    }

    private Executor getExecutor() {
        // Class lock because the executor is static; without it, two tasks could each create a
        // pool.
        synchronized (SyncTask.class) {
            if (sharedExecutor == null) {
                sharedExecutor = new WKThreadExecutor("sync-down-task", 6);
            }
            return sharedExecutor;
        }
    }

    /**
     * 启动同步
     */
    public void run() {
        // Posted first, so every path below, including the early return, is covered by the
        // timeout.
        mMainHandler.postDelayed(finishRunnable, timeoutMs);

        syncState = syncSource.getSyncInfo();
        // With no stored state there is nothing to compare against, so the push is failed and the
        // task ends.
        if (syncState == null) {
            TraceLogger.e("[SYNC] syncInfo null");
            AckUtils.ackFailed(ackCallback, "syncInfo is null");
            finish();
            return;
        }

        // The type comes from dataPayload.errorCode; a missing dataPayload counts as 0, which is
        // normal data.
        int type = syncPayload.dataPayload == null ? 0 : Utils.intValue(
                syncPayload.dataPayload.errorCode);
        TraceLogger.i("[SYNC] sync data, type " + type);

        if (type == 1) {
            TraceLogger.w("[SYNC] sync tooLong");
            // The push is acked as received before the diff fetch; the task ends later through
            // ackDiff.
            AckUtils.ackSuccess(ackCallback);
            retryFetchDiff();//do not finish
        } else if (type == 2) {
            TraceLogger.w("[SYNC] sync tooLong2");
            // The push is acked at once; the task ends after the listeners' tracker settles or the
            // state query fails.
            AckUtils.ackSuccess(ackCallback);
            notifyTooLong2Listeners(syncSource.getListeners());// ack 成功后再finish
        } else {
            // type:1-tooLong，2-tooLong2，其他-普通同步数据
            AckTracker ackTracker = new AckTracker(ackCallback);
            // This tracker carries the push callback, so the push ack waits on the handlers' acks.
            processPayload(syncPayload, ackTracker);
        }
    }

    /**
     * 根据seq和pts校验同步数据，分发数据或重新拉取diff
     */
    private void processPayload(SyncEnvelope mesPayload, final AckTracker ackTracker) {
        if (mesPayload == null || mesPayload.statusPayload == null) {
            TraceLogger.e("[Sync] sync pkg model is null");
            // The generic callback is added first so that the failure's rollback ends the task.
            ackTracker.addBeforeCallback(ackProcessCallback);
            ackTracker.failed("model is null");
            return;
        }
        final SyncStatusPayload model = mesPayload.statusPayload;
        // metaPayload.status becomes the reconnect type set on each handler's ack; a missing
        // metaPayload gives 0.
        int createCallRightNow = mesPayload.metaPayload == null ? 0 : Utils.intValue(
                mesPayload.metaPayload.status);
        // next is the first seq the client lacks; for example, a stored seq of 10 gives next 11.
        long next = syncState.seq + 1;
        long start = Utils.longValue(model.startId);
        long end = Utils.longValue(model.endId);

        // An all-zero status is dispatched without touching state, because the generic callback
        // only ends the task.
        if (Utils.longValue(model.startId) == 0 && Utils.longValue(model.endId) == 0 &&
                Utils.longValue(model.count) == 0 && Utils.longValue(model.cursor) == 0) {
            // count代表pts，cursor代表highPts
            TraceLogger.i("[Sync] normal start=end=maxPts:0");
            ackTracker.addBeforeCallback(ackProcessCallback);
            dispatchDiffData(model, ackTracker, createCallRightNow);
        } else {
            // Same seq, pts and highPts but a newer seqId means only the timestamp moved. For
            // example, stored seq 10, pts 5, highPts 7 and timestamp 100, with a diff of
            // start=end=10, count 5, cursor 7 and seqId 120, saves a state with timestamp 120; no
            // data is dispatched.
            if (start == syncState.seq && end == syncState.seq &&
                    Utils.longValue(model.count) == syncState.pts &&
                    Utils.longValue(model.cursor) == syncState.highPts &&
                    Utils.longValue(model.seqId) > syncState.timestamp) {
                // start=end=当前seq；pts和highPts和客户端当前相同；seqId比当前timestamp大
                TraceLogger.i(
                        "[Sync] timestamp update start=end:%d cur timestamp:%d new timestamp:%s",
                        start, syncState.timestamp, model.seqId);
                ackTracker.addBeforeCallback(new AckTracker.AckProcessCallback() {
                    @Override
                    public boolean commit() {
                        SyncState newState = SyncState.fromDiff(model);
                        boolean succ = updateSyncState(newState);
                        finish();
                        return succ;
                    }

                    @Override
                    public void rollback() {
                        finish();
                    }
                });
                // No acks were tracked, so this call commits the callback above at once.
                ackTracker.onAckSuccess(null);
                return;
            } else if (next > end) {
                // 客户端序列号大于diff序列号
                long count = Utils.longValue(model.count);
                long highPts = Utils.longValue(model.cursor);
                if (syncState.pts >= count && syncState.highPts >= highPts) {
                    TraceLogger
                            .w("[Sync] normal next:%d > end:%d", next, end);
                    ackTracker.addBeforeCallback(ackProcessCallback);
                    ackTracker.onAckSuccess(null);
                    return;
                }
                TraceLogger.w(
                        "[Sync] normal next:%d > end:%d, but pts %d<%d or highPts %d<%d", next,
                        end, syncState.pts, count, syncState.highPts, highPts);
                // pts不匹配，重新拉取diff
                ackTracker.failed("seq & pts not match");
                // No before callback was added, so the failure above does not end the task;
                // fetchDiff ends it later through ackDiff.
                fetchDiff(syncState);
            } else if (next < start) {
                // 序列号缺失，重新拉取diff
                TraceLogger.w("[Sync] normal seq out of sync. next:%d start:%d end:%d",
                        next, start, end);
                // Example: stored seq 10 and start 13 means seqs 11 and 12 are missing, so the
                // push is failed and the gap is filled from a diff.
                ackTracker.failed("seq out of sync");
                fetchDiff(syncState);
            } else if (start > end) {
                TraceLogger.w("[Sync] normal start:%d > end:%d", start, end);
                ackTracker.addBeforeCallback(ackProcessCallback);
                ackTracker.failed("startSeq large than endSeq");
            } else {
                // 序号连续，分发数据，ack成功后更新同步状态
                TraceLogger.i("[Sync] normal next=start:%d end:%d", start, end);
                // Reached when start <= next <= end, so overlapping ranges are dispatched too, for
                // example stored seq 10 with start 11 and end 15, or start 9 and end 15. On commit
                // the saved state takes seq 15 from endId.
                ackTracker.addBeforeCallback(new AckTracker.AckProcessCallback() {
                    @Override
                    public boolean commit() {
                        SyncState newState = SyncState.fromDiff(model);
                        boolean succ = updateSyncState(newState);
                        finish();
                        return succ;
                    }

                    @Override
                    public void rollback() {
                        finish();
                    }
                });
                dispatchDiffData(model, ackTracker, createCallRightNow);
            }
        }
    }

    /**
     * 拉取diff，seq连续则分发数据，否则ackDiff
     */
    final void fetchDiff(final SyncState state) {
        syncStore.fetchDiff(state, new Callback<SyncStatusPayload>() {

            @Override
            public void onSuccess(final SyncStatusPayload diff) {
                // A null diff or a failed request ends the task through ackDiff, using the state
                // that was asked about.
                if (diff == null) {
                    TraceLogger.e("[Sync] getDiff null & ackDiff");
                    ackDiff(state);
                    return;
                }
                long next = state.seq + 1;
                long start = Utils.longValue(diff.startId);
                long end = Utils.longValue(diff.endId);
                // A diff that does not start at next, or whose end is below its start, is never
                // dispatched. It goes to ackDiff with the old state.
                if (next == start && end >= start) {
                    TraceLogger.i("[Sync] getDiff next=start:%d end:%d", start, end);
                    // No push callback: this tracker only drives the commit and rollback below,
                    // and its own 20 s timer rolls back if the handlers never ack.
                    AckTracker tracker = new AckTracker(null);
                    tracker.addBeforeCallback(new AckTracker.AckProcessCallback() {
                        @Override
                        public boolean commit() {
                            boolean bSucc = false;
                            SyncState newState = SyncState.fromDiff(diff);
                            if (updateSyncState(newState)) {
                                // 已更新缓存中记录
                                bSucc = true;
                                // hasMore chains another fetch from the new state; each round
                                // dispatches one diff, and the last round sends ackDiff.
                                if (Utils.booleanValue(diff.hasMore)) {
                                    TraceLogger.i("[Sync] getDiff again has more");
                                    fetchDiff(newState);
                                } else {
                                    ackDiff(newState);
                                }
                            } else {
                                // If the save fails, the old state is acked and commit still
                                // returns true; the task ends through ackDiff either way.
                                ackDiff(state);
                                bSucc = true;
                            }
                            return bSucc;// 这里true，其实会最终会finish
                        }

                        @Override
                        public void rollback() {
                            ackDiff(state);
                        }
                    });
                    // Diffs fetched here pass 0 as the reconnect type.
                    dispatchDiffData(diff, tracker, 0);
                } else {
                    TraceLogger
                            .i("[Sync] getDiff finish. next:%d start:%d end:%d", next, start, end);
                    ackDiff(state);
                }
            }

            @Override
            public void onProgress(SyncStatusPayload data, int progress) {

            }

            @Override
            public void onException(String code, String reason) {
                ackDiff(state);
            }
        });
    }

    /**
     * 结束同步，并向服务端ack/diff2当前同步状态
     */
    final void ackDiff(SyncState state) {
        TraceLogger.i("[Sync] ackDiff seq=" + state.seq);
        // The task ends before the request is sent, so the ackDiff outcome never affects it.
        finish();
        syncStore.ackDiff(state, null);// 不关心回调结果
    }

    /**
     * 解包数据并按handler分发
     */
    final void dispatchDiffData(SyncStatusPayload model, AckTracker tracker, int createCallRightNow) {
        Map<Integer, SyncDataHandler<Object>> map = syncSource.getHandlers();
        // Nothing to dispatch still settles the tracker, which commits its before callback.
        if (model == null || model.items == null || map == null) {
            TraceLogger.i("[Sync] parse data or handler null");
            tracker.onAckSuccess(null);
            return;
        }
        TraceLogger.i("[Sync] sync down size=" + model.items.size());

        // Grouped by handler. For example, items of types 3, 3 and 5, where one handler takes 3
        // and another takes 5, give two groups and two acks; the first item of each group names
        // its ack tag.
        Map<SyncDataHandler, PendingDispatch> objsMap = new HashMap<SyncDataHandler, PendingDispatch>();
        for (DataPacket pkg : model.items) {
            // Items with no data, no handler for their code, or a failed cast are dropped without
            // failing the batch.
            if (pkg.data == null) {
                TraceLogger.e("[Sync] parse data is null");
                continue;
            }
            int type = Utils.intValue(pkg.code);
            final SyncDataHandler<Object> handler = map.get(type);
            if (handler == null) {
                TraceLogger.e("[Sync] parse data handler not exist type=" + type);
                continue;
            }
            try {
                // The cast target comes from the handler for this item's type, so one handler can
                // take several model types.
                Object dataok = CastFactory.getCast("p").cast(pkg.data, handler.getModelType(type));
                PendingDispatch list = objsMap.get(handler);
                if (list == null) {
                    list = new PendingDispatch(tracker.newAck(Integer.toString(type)));
                    objsMap.put(handler, list);
                }
                if (handler.isPackaged()) {
                    list.add(new SyncData(type, dataok));
                } else {
                    list.add(dataok);
                }
            } catch (Exception e) {
                TraceLogger.e("[Sync] parse data err, model not matched type=" + type, e);
            }
        }

        // If every item was dropped, no ack was created here and the tracker settles at once.
        if (objsMap.isEmpty()) {
            TraceLogger.e("[Sync] parse data no handler");
            tracker.onAckSuccess(null);
            return;
        }
        for (Map.Entry<SyncDataHandler, PendingDispatch> entry : objsMap.entrySet()) {
            final SyncDataHandler handler = entry.getKey();
            final PendingDispatch list = entry.getValue();
            final int reconnectType = createCallRightNow;
            // Each handler runs on the shared pool, not the calling thread, and gets its item list
            // and its ack together.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    TraceLogger.i("[Sync] dispatch handler %s", handler.getTypeFilter().getObjectTypes().toString());
                    if (list.ack != null) {
                        // Set before onReceived so the handler sees the reconnect type on the ack.
                        list.ack.setReconnectType(reconnectType);
                    }
                    handler.onReceived(list.items, list.ack);
                }
            });
        }
    }

    /**
     * 通知tooLong2监听者，全部ack后更新同步状态并finish
     */
    private void notifyTooLong2Listeners(final List<SyncEventListener> listeners) {
        // With no listeners to ack, the fetched state is saved right away instead.
        if (listeners == null || listeners.isEmpty()) {
            queryStateFallback();
            return;
        }
        syncStore.fetchState(syncState, new Callback<SyncState>() {
            @Override
            public void onSuccess(final SyncState state) {
                TraceLogger.i("[Sync] tooLong2 getState success %s", state.toString());

                // No push callback, because the push was already acked in run. If a listener never
                // acks, the 60 s timer rolls back and ends the task without saving.
                final AckTracker ackTracker = new AckTracker(null);
                ackTracker.setTimeout(60000);
                ackTracker.addBeforeCallback(new AckTracker.AckProcessCallback() {
                    @Override
                    public boolean commit() {

                        // The fetched state, not the cached one, is saved; a failed save ends the
                        // task and reports false.
                        if (updateSyncState(state)) {
                            ackDiff(state);
                            return true;
                        } else {
                            finish();
                            return false;
                        }
                    }

                    @Override
                    public void rollback() {
                        TraceLogger.e("[Sync] tooLong2 fail seq=" + state.seq);
                        finish();
                    }
                });

                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // size is at least 1 here because empty lists returned early, so
                        // createAcks does not return null.
                        int size = listeners.size();
                        List<SyncAck> acks = ackTracker.createAcks(size);
                        TraceLogger.i("[Sync] onTooLong2 listeners size=" + size);
                        for (int i = 0; i < size; i++) {
                            SyncEventListener listener = listeners.get(i);
                            SyncAck ack = acks.get(i);
                            ack.setTag(listener.getClass().getName());
                            // minCreateTime comes from the task's cached state, not the fetched
                            // one.
                            ack.setMinCreateTime(syncState.minCreateTime);
                            listener.onTooLong(ack);
                        }
                    }
                });
            }

            @Override
            public void onProgress(SyncState data, int progress) {

            }

            @Override
            public void onException(String code, String reason) {
                finish();
            }
        });
    }

    /**
     * The token and minCreateTime are carried over from the cached state, when the new state
     * lacks them, before the state is saved. Only after a successful save is the cache replaced.
     * fromDiff never sets syncToken, so diff-based states always inherit the cached token.
     */
    private boolean updateSyncState(SyncState state) {
        // Mutates the passed state in place, so callers see the inherited token and minCreateTime.
        if (TextUtils.isEmpty(state.syncToken) && syncState != null &&
                !TextUtils.isEmpty(syncState.syncToken)) {
            state.syncToken = syncState.syncToken;
        }
        // Example: a diff state with minCreateTime 0 and a cached value of 500 is saved with 500.
        if (state.minCreateTime <= 0 && syncState.minCreateTime > 0) {
            state.minCreateTime = syncState.minCreateTime;
        }
        // On a failed save the cache keeps the old state, so a later ackDiff or fetch starts from
        // there.
        if (syncSource.saveSyncInfo(state)) {
            // 缓存
            this.syncState = state;
            return true;
        } else {
            TraceLogger.i("[Sync] update syncInfo seq=%d", state.seq);
            return false;
        }
    }
}
