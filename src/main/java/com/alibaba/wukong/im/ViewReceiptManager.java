/*
 * Batches view receipts. addPendingRead keeps only the latest message id per conversation and
 * restarts a one-second timer on the main handler. When the timer fires, flushPendingReads runs on
 * the read executor and reports each pending id through MessageRpc.updateToView. readingMessageIds
 * holds ids whose report is in flight so they are not queued again. A success, seen through the
 * RPC callback or the SyncEngine result registered in registerViewHandler, marks the message read
 * in the cache and frees the id.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.client.IDLMessageStatusService;
import com.selrovel.protocol.core.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * view reading report manager
 */
public class ViewReceiptManager {
    private static ViewReceiptManager instance;
    /**
     * One entry per conversation; a later addPendingRead for the same conversation overwrites the
     * earlier id.
     */
    private ConcurrentHashMap<String, Long> pendingReads = new ConcurrentHashMap<String, Long>();
    private ConcurrentSkipListSet<Long> readingMessageIds = new ConcurrentSkipListSet<Long>();

    private ViewReceiptManager() {
    }

    public static synchronized ViewReceiptManager getInstance() {
        if (ViewReceiptManager.instance == null) {
            ViewReceiptManager.instance = new ViewReceiptManager();
        }

        return ViewReceiptManager.instance;
    }

    private void scheduleFlush(final long delay) {
        // Removing before posting restarts the delay on each call, so a burst of reads flushes
        // once, the given delay after the last call.
        ImContext.getInstance().getMainHandler().removeCallbacks(flushTask);
        ImContext.getInstance().getMainHandler().postDelayed(flushTask, delay);
    }

    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // An empty map schedules nothing; the reporting itself runs on the read executor, not
            // on the main handler.
            if (pendingReads.size() > 0) {
                ImContext.getInstance().getReadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ViewReceiptManager.this.flushPendingReads();
                    }
                });
            }
        }
    };

    public void registerViewHandler() {
        SyncEngine.register(IDLMessageStatusService.class, "updateToView", new ResultCallback<Void>(new Type[]{String.class, Long.class}) {
            @Override
            public void onResult(final SyncResponse<Void> response) {
                // Only successful responses do anything; a failure leaves the id in
                // readingMessageIds.
                if (response.success) {
                    ImContext.getInstance().getReadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The arguments are read in the order updateToView takes them:
                                // conversation id first, then message id.
                                String conversationId = (String) response.args[0];
                                Long messageId = (Long) response.args[1];

                                List<Long> messageIds = new ArrayList<Long>();
                                messageIds.add(messageId);
                                ServiceHub.getInstance().getMessageCache().markRead(conversationId, messageIds);

                                readingMessageIds.remove(messageId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Each entry is removed from the map before its request, so it is sent once. Its id is added
     * to readingMessageIds first, so addPendingRead ignores it until the report settles.
     */
    synchronized void flushPendingReads() {
        for (Map.Entry<String, Long> r : pendingReads.entrySet()) {
            final String conversationId = r.getKey();
            final Long messageId = pendingReads.remove(conversationId);

            readingMessageIds.add(messageId);

            ServiceHub.getInstance().getMessageRpc().updateToView(conversationId, messageId, new Callback<Void>() {
                @Override
                public void onProgress(Void data, int progress) {
                }

                @Override
                public void onSuccess(Void data) {
                    List<Long> messageIds = new ArrayList<Long>();
                    messageIds.add(messageId);
                    ServiceHub.getInstance().getMessageCache().markRead(conversationId, messageIds);

                    readingMessageIds.remove(messageId);
                }

                @Override
                public void onException(String code, String reason) {
                    //remove read status only if the error is not recoverable
                    if (!(String.valueOf(Constants.Status.REQUEST_TIMEOUT.code).equals(code)
                            || String.valueOf(Constants.Status.NETWORK_BROKEN.code).equals(code))) {
                        // For the timeout and broken-network codes the id stays marked, so
                        // addPendingRead keeps ignoring it.
                        readingMessageIds.remove(messageId);
                    }
                }
            });
        }
    }

    public synchronized void reset() {
        this.pendingReads.clear();
        this.readingMessageIds.clear();
    }

    /**
     * save pending view read data
     */
    public synchronized void addPendingRead(String conversationId, long messageId) {
        // Non-positive ids and ids still being reported are dropped. For example,
        // addPendingRead(c, 42) while 42 is in flight does nothing and does not restart the timer.
        if (messageId <= 0 || readingMessageIds.contains(messageId)) {
            return;
        }

        this.pendingReads.put(conversationId, messageId);
        scheduleFlush(1000);
    }

}
