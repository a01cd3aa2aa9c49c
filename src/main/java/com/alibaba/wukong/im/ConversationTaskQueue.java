/*
 * Serialises tasks for each conversation so only one runs at a time, with one shared queue per
 * conversation id kept in a static map. enqueue appends a task and calls execute, which claims the
 * head only when nothing is running and then starts it. A task ends on its first success,
 * exception or 120-second timeout, and each ending clears running and starts the next task. The
 * completed flag, read and written under the queue's lock, makes sure a second ending from the
 * same task is ignored.
 */
package com.alibaba.wukong.im;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.analytics.TraceLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ConversationTaskQueue {

    /**
     * Id this queue serves; used only in log lines.
     */
    private String conversationId;
    private LinkedList<QueueTask> taskQueue = new LinkedList<QueueTask>();
    /**
     * True while a task is in flight; always read and written under this queue's lock.
     */
    private boolean running;

    /**
     * Timeouts are posted to the main looper, so they fire on the main thread whatever thread
     * started the task.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on first use by getQueue; every read of its contents happens under the class lock.
     */
    private static volatile Map<String, ConversationTaskQueue> queueMap;

    public abstract static class QueueTask {

        private long msgId;
        /**
         * Set once by whichever ending comes first (success, exception or timeout), so later
         * endings do not advance the queue twice.
         */
        public boolean completed;

        private Callback<MessageImpl> callback;

        public QueueTask(Callback<MessageImpl> c, long mId) {
            callback = c;
            msgId = mId;
        }

        public abstract void executeTask(Callback<MessageImpl> callback);
    }

    private ConversationTaskQueue(String cid) {
        conversationId = cid;
    }

    /**
     * Claims the head task under the lock only when nothing is running, so concurrent calls start
     * at most one task. The task itself runs outside the lock.
     */
    private void execute() {
        QueueTask t = null;

        synchronized (this) {
            if (!running && taskQueue.size() > 0) {
                running = true;
                t = taskQueue.removeFirst();
            }
        }

        if (t != null) {

            TraceLogger.i("[Message] execute queue task msg:" + t.msgId);

            final QueueTask current = t;
            // On timeout the task is marked complete and the next task is started on the IM
            // executor, which keeps the work off the main thread.
            final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    TraceLogger.i("[Message] execute queue task timeout msg:" + current.msgId);

                    synchronized (ConversationTaskQueue.this) {
                        if (current.completed) {
                            return;
                        }

                        current.completed = true;
                    }

                    ImContext.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ConversationTaskQueue.this) {
                                running = false;
                            }

                            execute();
                        }
                    });
                }
            };

            synchronized (this) {
                // Posted before executeTask so that a task that completes synchronously can still
                // remove its timeout.
                mainHandler.postDelayed(timeoutRunnable, 1000 * 120);
            }

            t.executeTask(new Callback<MessageImpl>() {
                @Override
                public void onSuccess(MessageImpl data) {
                    TraceLogger.i("[Message] execute queue task success msg:" + current.msgId);

                    // The caller's callback is called before the completed check, so a result that
                    // arrives after the timeout still reaches the caller but does not start
                    // another task.
                    current.callback.onSuccess(data);

                    synchronized (ConversationTaskQueue.this) {
                        if (current.completed) {
                            TraceLogger.i("[Message] queue task has been completed");
                            return;
                        }

                        current.completed = true;

                        mainHandler.removeCallbacks(timeoutRunnable);
                    }

                    synchronized (ConversationTaskQueue.this) {
                        running = false;
                    }

                    // Starts the next queued task; if it also completes synchronously, execute
                    // recurses on this thread.
                    execute();
                }

                @Override
                public void onException(String code, String reason) {
                    TraceLogger.i("[Message] execute queue task error msg:" + current.msgId);

                    current.callback.onException(code, reason);

                    synchronized (ConversationTaskQueue.this) {
                        if (current.completed) {
                            TraceLogger.i("[Message] queue task has been completed");
                            return;
                        }

                        current.completed = true;

                        mainHandler.removeCallbacks(timeoutRunnable);
                    }

                    synchronized (ConversationTaskQueue.this) {
                        running = false;
                    }

                    execute();
                }

                @Override
                public void onProgress(MessageImpl data, int progress) {
                    // Progress is forwarded as it comes and does not affect completion or the
                    // timeout.
                    current.callback.onProgress(data, progress);
                }
            });
        }
    }

    /**
     * Double-checked creation of the map, then a lookup under the class lock that creates and
     * stores the queue on first request, so each id gets a single queue.
     */
    public static ConversationTaskQueue getQueue(String conversationId) {
        if (queueMap == null) {
            synchronized (ConversationTaskQueue.class) {
                if (queueMap == null) {
                    queueMap = new HashMap<String, ConversationTaskQueue>();
                }
            }
        }

        synchronized (ConversationTaskQueue.class) {
            ConversationTaskQueue queue = queueMap.get(conversationId);
            if (queue == null) {
                queue = new ConversationTaskQueue(conversationId);
                queueMap.put(conversationId, queue);
            }

            return queue;
        }
    }

    /**
     * Empties every queue's pending tasks and forgets all queues; tasks already running are not
     * stopped and can still finish.
     */
    public static void reset() {
        synchronized (ConversationTaskQueue.class) {
            if (queueMap == null) {
                return;
            }

            for (ConversationTaskQueue queue : queueMap.values()) {
                queue.release();
            }

            queueMap.clear();
        }
    }

    /**
     * Drops pending tasks only; a running task and the running flag are left as they are.
     */
    public void release() {
        TraceLogger.i("[Message] release queue cid:" + conversationId);

        synchronized (this) {
            taskQueue.clear();
        }
    }

    /**
     * Null tasks are ignored; any other task is appended and then execute is tried right away.
     */
    public void enqueue(QueueTask task) {
        if (task == null) {
            return;
        }

        TraceLogger.i("[Message] add queue task msg:" + task.msgId);

        synchronized (this) {
            taskQueue.addLast(task);
        }

        execute();
    }
}
