/*
 * Batches read receipts per conversation and sends them after a short delay. markPendingRead
 * queues message ids by conversation id and reschedules flushTask on the main handler. flushTask
 * moves the work to the read executor, where flushPending drains each conversation, drops messages
 * already read locally, and calls markMessagesRead. inFlightIds holds ids that have been sent but
 * not yet confirmed, so they are not queued again. They are cleared on success, on errors other
 * than a timeout or broken network, when a synced updateToRead result arrives through
 * sendReadReceipts, or by reset.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.idl.im.client.IDLMessageStatusService;
import com.selrovel.pack.common.TypeHolder;
import com.selrovel.protocol.core.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class ReadStatusBatcher{

    private static ReadStatusBatcher instance;

    /**
     * Maps each conversation id to the ids waiting to be flushed; the lists are created and
     * changed only under this object's lock.
     */
    private ConcurrentHashMap<String, List<Long>> pendingReads = new ConcurrentHashMap<String, List<Long>>();
    private ConcurrentSkipListSet<Long> inFlightIds = new ConcurrentSkipListSet<Long>();

    /**
     * Removing the callback before posting restarts the delay on every call, so marks arriving
     * less than 500 ms apart keep postponing the flush until a list grows past 50.
     */
    private void scheduleFlush(long delay) {
        ImContext.getInstance().getMainHandler().removeCallbacks(flushTask);
        ImContext.getInstance().getMainHandler().postDelayed(flushTask, delay);
    }

    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
           // Runs on the main handler, so it only checks for pending work and hands the flush to
           // the read executor.
           if (pendingReads.size() > 0) {
               ImContext.getInstance().getReadExecutor().execute(new Runnable() {
                   @Override
                   public void run() {
                       flushPending();
                   }
               });
           }
        }
    };

    private ReadStatusBatcher(){
    }

    /**
     * Creates the single shared instance lazily; the method is synchronized so that concurrent
     * first calls create only one instance.
     */
    public static synchronized ReadStatusBatcher getInstance(){
        if (instance == null){
            instance = new ReadStatusBatcher();
        }
        return instance;
    }

    /**
     * Registers a handler for updateToRead results with SyncEngine; the Type array declares the
     * first argument as List<Long>, which matches the cast of r.args[0]. On success, the read
     * executor marks the ids read in the cache under the cid from extras and releases them from
     * inFlightIds. Failures are only logged.
     */
    public void sendReadReceipts(){
        ResultCallback<Void> callback = new ResultCallback<Void>(new Type[]{
                new TypeHolder<List<Long>>() {
                }.getType()}) {
            @Override
            public void onResult(SyncResponse<Void> response) {
                final SyncResponse<Void> r = response;
                if (response.success) {
                    ImContext.getInstance().getReadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String _cid = r.extras == null ? null : r.extras.get("cid");
                                List<Long> ids = (List<Long>) r.args[0];
                                ServiceHub.getInstance().getMessageCache().markRead(_cid, ids);
                                inFlightIds.removeAll(ids);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    TraceLogger.e("[Message] [RPC] offline read err: " + response.errorCode + " " + response.errorMessage);
                }
            }
        };

        SyncEngine.register(IDLMessageStatusService.class, "updateToRead", callback);
    }

    /**
     * ConcurrentHashMap allows removing entries while iterating, and sharing the lock with
     * markPendingRead keeps new ids from being added to a list that has already been taken.
     */
    synchronized void flushPending() {
        for (Map.Entry<String, List<Long>> entry : pendingReads.entrySet()) {
            final String cid = entry.getKey();
            final List<Long> pendingIds = pendingReads.remove(cid);
            // skip messages already marked read locally
            List<MessageImpl> messages = ServiceHub.getInstance().getMessageCache().getMessagesByIds(cid, pendingIds);
            if (messages != null) {
                for (MessageImpl message : messages) {
                    if (message == null || !message.iHaveRead()) {
                        continue;
                    }
                    pendingIds.remove(message.messageId);
                }
            }
            // Ids are put in flight before the RPC, so marks for them that arrive meanwhile are
            // ignored.
            inFlightIds.addAll(pendingIds);

            final Map<String, String> extras = new HashMap<String, String>();
            extras.put("cid", cid);
            ServiceHub.getInstance().getMessageRpc().markMessagesRead(extras, pendingIds,
                    new Callback<Void>() {
                        @Override
                        public void onProgress(Void aVoid, int i) {

                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                            try {
                                ServiceHub.getInstance().getMessageCache().markRead(cid, pendingIds);
                            } finally {
                                inFlightIds.removeAll(pendingIds);
                            }
                        }

                        @Override
                        public void onException(String code, String reason) {
                            // On a timeout or broken network the ids stay in inFlightIds, so later
                            // marks for them are ignored until the sync handler or reset clears
                            // them.
                            if (!String.valueOf(Constants.Status.REQUEST_TIMEOUT.code).equals(code)
                                    && !String.valueOf(Constants.Status.NETWORK_BROKEN.code).equals(code)) {
                                inFlightIds.removeAll(pendingIds);
                            }
                        }
                    });
        }
    }

    public synchronized void reset(){
        pendingReads.clear();
        inFlightIds.clear();
    }

    /**
     * Null ids, ids already in flight and ids already pending for the conversation are ignored.
     * Each new id restarts the timer: 500 ms normally, or immediately once the list holds more
     * than 50, e.g. at the 51st id.
     */
    public synchronized void markPendingRead(String cid, Long messageId) {
        if (messageId == null || inFlightIds.contains(messageId)) {
            return;
        }

        List<Long> pendingIds = pendingReads.get(cid);
        if (pendingIds == null) {
            pendingIds = new ArrayList<Long>();
            pendingReads.put(cid, pendingIds);
        }

        if (!pendingIds.contains(messageId)) {
            pendingIds.add(messageId);
            if (pendingIds.size() > 50){
                scheduleFlush(0);
            } else{
                scheduleFlush(500);
            }
        }
    }
}
