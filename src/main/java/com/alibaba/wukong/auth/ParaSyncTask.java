/*
 * Handles one pushed parallel-sync package: it decodes each item, groups items by the registered
 * SyncParaDataHandler for their type, and runs each group on a shared executor of five threads.
 * run arms a 30 s timeout on the main looper, then wraps the ack callback in an AckTracker whose
 * commit or rollback cancels the timeout and ends the task. Ending calls SyncParaService.endTask,
 * guarded by the finished flag so a second attempt returns early. Handlers are registered
 * statically by type and shared by all tasks, and each group receives its own sub-ack from newAck.
 */
package com.alibaba.wukong.auth;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.WKThreadExecutor;
import com.alibaba.wukong.sync.SyncAck;
import com.alibaba.wukong.sync.SyncData;
import com.alibaba.wukong.sync.SyncParaDataHandler;
import com.alibaba.wukong.sync.SyncParaService;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;
import com.selrovel.pack.common.CastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * 
 * 并行同步的异步任务
 *
 */
public class ParaSyncTask {

    /**
     * 30 seconds; if neither commit nor rollback has arrived by then, the timeout ends the task
     * anyway.
     */
    private int timeoutMillis = 1000*30;
    private SyncEnvelope request;
    private ReceiverMessageHandler.AckCallback callback;
    
    /**
     * Shared by all tasks, so timeout runs always execute on the main thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once endSyncTask has run; a later timeout or ack outcome then skips endTask.
     */
    private volatile boolean finished = false;
    
    /**
     * Type code to handler; one handler may sit under several types, and registering a type again
     * replaces its earlier handler.
     */
    private static Map<Integer, SyncParaDataHandler<Object>> handlers = new ConcurrentHashMap<Integer, SyncParaDataHandler<Object>>();
    private static Executor mExecutor;

    /**
     * 回执处理完成后结束任务
     */
    private AckTracker.AckProcessCallback sessionListener = new AckTracker.AckProcessCallback() {

        // Both outcomes of the tracker cancel the timeout and end the task.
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
    
    /**
     * 超时处理
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            endSyncTask();
        }

    };
    
    /**
     * Items meant for one handler plus the sub-ack that handler must answer; created on the first
     * item routed to that handler.
     */
    static class PendingBatch {
        private List<Object> items = new ArrayList<Object>();
        private SyncAck ack = null;
        
        PendingBatch(SyncAck ack) {
            this.ack = ack;
        }
        
        void addItem(Object item) {
            items.add(item);
        }
    }
    
    public ParaSyncTask(SyncEnvelope request, ReceiverMessageHandler.AckCallback callback) {
        this.request = request;
        this.callback = callback;
    }
    
    private void scheduleTimeout() {
        mMainHandler.postDelayed(timeoutTask, timeoutMillis);
    }

    private void endSyncTask() {
        if (finished) {
            return;
        }
        SyncParaService.getInstance().endTask();
        finished = true;
    }

    private void finish() {
        // Removing the timeout first stops it from firing after an ack that arrived in time.
        mMainHandler.removeCallbacks(timeoutTask);
        endSyncTask();
    }
    
    /**
     * Synchronized so two first callers racing here still create only one executor.
     */
    private static synchronized Executor getExecutor() {
        if (mExecutor == null) {
            mExecutor = new WKThreadExecutor("sync-para-task", 5);
        }
        return mExecutor;
    }
    
    /**
     * task开始调用
     */
    public void run() {
        scheduleTimeout();
        
        AckTracker ack = new AckTracker(callback);
        // Registered before any outcome can be reported, including the early failure below.
        ack.addBeforeCallback(sessionListener);

        SyncStatusPayload model = request.statusPayload;
        // A package without a status payload fails the whole ack at once and dispatches nothing.
        if (model == null) {
            TraceLogger.e("[SYNC] sync para pkg model is null");
            ack.failed("model is null");
            return;
        }

        dispatch(model, ack);
    }

    /**
     * 下发处理
     *
     * @param model 消息包
     * @param ack 回执
     */
    private void dispatch(SyncStatusPayload model, AckTracker ack) {
        // With no items the ack succeeds without any handler being called.
        if (model == null || model.items == null || handlers == null) {
            TraceLogger.i("[SYNC] para parse data or handler null");
            ack.onAckSuccess(null);
            return;
        }

        TraceLogger.i("sync para down size=%d", model.items.size());
        final Map<SyncParaDataHandler, PendingBatch> batches = new HashMap<SyncParaDataHandler, PendingBatch>();
        for (DataPacket i : model.items) {
            // Items without data or with an unregistered type are skipped with a log line, not
            // failed.
            if (null == i.data) {
                TraceLogger.e("[SYNC] para parse data is null");
                continue;
            }
            
            int type = Utils.intValue(i.code);
            final SyncParaDataHandler<Object> handler = handlers.get(type);
            if (handler == null) {
                TraceLogger.e("[SYNC] para parse data handler not exist type=" + type);
                continue;
            }
            
            try {
                // Decodes the raw data with the cast registered as "p" into the model class the
                // handler gives for this type; a decode error drops only this item.
                final Object data = CastFactory.getCast("p").cast(i.data, handler.getModelType(type));

                // Grouping is by handler, not type: if one handler serves types 1 and 2 and items
                // arrive as 1, 2, 1, a single batch holds all three and its sub-ack is named "1",
                // the first type seen.
                PendingBatch batch = batches.get(handler);
                if (null == batch) {
                    batch = new PendingBatch(ack.newAck(Integer.toString(type)));
                    batches.put(handler, batch);
                }
                
                // Packaged handlers get each model wrapped with its type so they can tell types
                // apart; others get bare models.
                if (handler.isPackaged()) {
                    batch.addItem(new SyncData(type, data));
                } else {
                    batch.addItem(data);
                }
            } catch (Exception e) {
                TraceLogger.e("[SYNC] para parse data err, model not matched type="+type, e);
            }
        }

        // Every item was skipped, so nothing is pending and the ack succeeds directly.
        if (batches.isEmpty()) {
            TraceLogger.e("[SYNC] para parse data no handler");
            ack.onAckSuccess(null);
            return;
        }
        
        for (final Map.Entry<SyncParaDataHandler, PendingBatch> entry : batches.entrySet()) {
            final SyncParaDataHandler handler = entry.getKey();
            final PendingBatch batch = entry.getValue();
            
            // One executor job per handler, so batches for different handlers may run in parallel;
            // answering batch.ack is left to the handler.
            getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    TraceLogger.i("[SYNC] para dispatch handler %s", handler.getTypeFilter().getObjectTypes().toString());
                    handler.onReceived(batch.items, batch.ack);
                }
            });
        }
    }

    /**
     * 注册数据处理回调
     *
     * @param handler
     */
    public static void registerHandler(SyncParaDataHandler<Object> handler) {
        // A null handler is ignored.
        if (handler == null) {
            return;
        }

        // Registers the handler under every type in its filter, overwriting any handler already
        // there.
        for (Integer type : handler.getTypeFilter().getObjectTypes()) {
            handlers.put(type, handler);
        }
    }
    
}
