/*
 * Replays persisted sync requests against the server and reports each outcome to a callback
 * registered for the request's operation. enqueue writes a task to SyncDatabase and to the
 * in-memory queue. scheduleNext runs on SyncManager's executor: it takes the next queued task, or
 * refills the queue from pending database rows, and posts the task to the main looper with a 100
 * ms delay. RetryTask.run sends the request through LWP, and the reply handler's finally calls
 * scheduleNext again, so tasks run as a chain that only a RUNNING status lets continue.
 */
package com.alibaba.wukong.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.selrovel.idl.service.ResultError;
import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.alibaba.wukong.analytics.TraceLogger;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.MessageID;
import com.selrovel.protocol.core.Response;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

public class SyncTaskExecutor {
    private static final String TAG = "SyncTaskExecutor";
    /**
     * enqueue rejects tasks whose retry count has reached this, and timeouts stop being retried
     * once incrementRetry reaches it.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Keyed by operation name, and a later registration replaces the earlier one. A task whose
     * operation has no callback is still deleted but reports nothing.
     */
    private static final ConcurrentMap<String, ResultCallback<Object>> callbacks;
    /**
     * Main-looper handler, used only to delay each task by 100 ms.
     */
    private static Handler mHandler;
    public static SyncTaskExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Not synchronized: it reads the volatile status once, so a stop or pause that lands after
     * this check does not cancel the poll already submitted.
     */
    private  void scheduleNext() {
        Log.v(TAG, "next task");
        if (status != TaskStatus.RUNNING) {
            Log.i(TAG, "task not running & quit");
            return;
        }

        SyncManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                RetryTask task = taskQueue.poll();
                if(null ==task){
                    // The queue is empty here, so up to 100 pending rows are read back from
                    // SyncDatabase and queued.
                    List<SyncTask> tasks = SyncDatabase.queryPending(100);
                    if(null == tasks || tasks.isEmpty()){
                        Log.i(TAG, "no more task");
                        // Sets STOPPED, so new work runs only after another start.
                        stop();
                    }
                    else{
                        for (SyncTask syncTask : tasks) {
                            if (null == syncTask) continue;
                            taskQueue.offer(new RetryTask(syncTask));
                        }
                        RetryTask syncTask = taskQueue.poll();
                        if(null != syncTask){
                            // Posts to the main looper after 100 ms. RetryTask.run then moves the
                            // network call back to the connection executor.
                            mHandler.postDelayed(syncTask,100);
                        }
                        else{
                            Log.i(TAG, "no more task");
                            stop();
                        }
                    }
                }
                else{
                    mHandler.postDelayed(task,100);
                }
            }
        });
    }

    public static class RetryTask implements Runnable {
        private SyncTask syncInfo;
        public RetryTask(SyncTask syncInfo) {
            if (syncInfo == null) {
                throw new IllegalArgumentException("SyncTask can not be null");
            }
            this.syncInfo = syncInfo;
        }

        /**
         * Deletes the row first so the failed task is not read back. The original request payload
         * is decoded into args using the callback's parameter types; if that fails, it is only
         * logged and the callback still gets a failure response with null args.
         */
        protected void onFailure(String code, String reason) {
            Log.v(TAG, "task failed " + code + " " + reason);
            SyncDatabase.delete(syncInfo);

            ResultCallback callback = callbacks.get(syncInfo.getOperation());
            if (callback == null) return;

            Object[] args = null;
            try {
                byte[] data = syncInfo.getPayload();
                args = CodecUtils.decodePayload(data, callback.getParamTypes());
            } catch (Throwable e) {
                byte[] payload = syncInfo.getPayload();
                TraceLogger.w("[offline] resp handle onFailure err, %s len=%s type %s",syncInfo.getOperation(),
                        (payload == null ? 0 : payload.length),
                        Arrays.toString(callback.getParamTypes()));
            }

            SyncResponse response = new SyncResponse();
            response.success = false;
            response.args = args;
            response.errorCode = code;
            response.errorMessage = reason;
            response.extras = syncInfo.extras;
            callback.onResult(response);
        }

        /**
         * Unlike onFailure, a payload decode failure here is rethrown before the callback runs;
         * the reply handler's catch then reports UNKNOWN through onFailure instead.
         */
        protected void onSuccess(byte[] data) throws Exception {
            SyncDatabase.delete(syncInfo);

            ResultCallback callback = callbacks.get(syncInfo.getOperation());
            if (callback == null) return;
            Object[] args = null;
            try {
                args = CodecUtils.decodePayload(syncInfo.getPayload(), callback.getParamTypes());
            } catch (Throwable e) {
                byte[] payload = syncInfo.getPayload();
                TraceLogger.w("[offline] resp handle onSuccess err, %s len=%s type %s",syncInfo.getOperation(),
                        (payload == null ? 0 : payload.length),
                        Arrays.toString(callback.getParamTypes()));
                throw new Exception(e);
            }
            Cast cast = CastFactory.getCast("p");
            SyncResponse response = new SyncResponse();
            response.success = true;
            response.args = args;
            // mData stays unset when the reply has no payload or the callback expects Void.
            if (data!=null && callback.getResultType()!=Void.class) response.mData = cast.cast(data, callback.getResultType());
            response.extras = syncInfo.extras;
            callback.onResult(response);
        }

        public boolean shouldDrop() {
            // Also checked by enqueue, which refuses tasks at or above the limit.
            return syncInfo.getRetry() >= MAX_RETRY_COUNT;
        }

        /**
         * Called on the main thread by the handler; the request itself is built and sent from
         * SyncManager's executor.
         */
        @Override
        public void run() {
            SyncManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final com.selrovel.protocol.core.Request.Builder builder = com.selrovel.protocol.core.Request.request(syncInfo.getOperation());
                    // Marks the payload encoding; the reply's own "dt" header selects the cast
                    // used to decode an error body.
                    builder.header("dt", "p");
                    final byte[] payload = syncInfo.getPayload();
                    builder.payload(payload);
                    com.selrovel.protocol.core.Request request = builder.build();
                    request.setHeaders(syncInfo.getHeaders());
                    request.setTimeout(syncInfo.getTimeout());
                    // A fresh message id for each attempt, logged together with the response
                    // status so the two can be paired.
                    final MessageID messageId = MessageID.newMid();
                    request.setMessageID(messageId);
                    Log.v(TAG, "run task " + messageId.getId());
                    LWP.ask(request, new com.selrovel.protocol.android.Reply<Response>() {
                        @Override
                        public void on(Response response) {
                            Cast cast = CastFactory.getCast(response.header("dt"));
                            try {
                                Constants.Status status = response.status();
                                byte[] respPayload = response.payload();

                                Log.v(TAG, "task response " + messageId.getId() + " " + status.code);
                                if (Constants.Status.OK == status) {
                                    onSuccess(respPayload);
                                } else if (Constants.Status.INTERNAL_SERVER_ERROR == status) {
                                    // A server error body is decoded as ResultError; if the cast
                                    // yields null, the failure is reported as UNKNOWN.
                                    ResultError err = (ResultError) cast.cast(respPayload, ResultError.class);
                                    if (err != null) {
                                        onFailure(err.code, err.reason);
                                    } else {
                                        onFailure("" + Constants.Status.UNKNOWN.code, "unknown error");
                                    }
                                } else {
                                    // 如果超时，重试该task
                                    if (Constants.Status.REQUEST_TIMEOUT == status
                                            || Constants.Status.NETWORK_BROKEN == status) {
                                        // Timeouts and broken connections keep the task while
                                        // incrementRetry's result stays below MAX_RETRY_COUNT. The
                                        // new retry count is written to the database, and the task
                                        // is neither reported nor re-queued in memory, though
                                        // finally still schedules the next one.
                                        if (syncInfo.incrementRetry() < MAX_RETRY_COUNT) {
                                            Log.w(TAG, "task timeout " + syncInfo.getRetry());
                                            // 网络错误情况下，更新重试次数到数据库
                                            SyncDatabase.update(syncInfo);
                                            return;
                                        }
                                    }
                                    // Every other status, and a timeout whose retries are used up,
                                    // fails with the status code and the reply body read as UTF-8.
                                    onFailure("" + status.code, respPayload == null ? "" : new String(respPayload, "utf-8"));
                                }
                            }catch (Throwable throwable){
                                TraceLogger.w("[offline] resp handle err, %s len=%s",syncInfo.getOperation(), (payload ==null ? 0 : payload.length) );
                                onFailure("" + Constants.Status.UNKNOWN.code, "unknown error");
                            }finally {
                                // Runs after every reply so the chain continues; scheduleNext
                                // itself quits unless status is still RUNNING.
                                SyncTaskExecutor.getInstance().scheduleNext();
                            }
                        }
                    });

                }
            });
        }
    }

    public enum TaskStatus {
        STOPPED,
        RUNNING,
        PAUSED
    }

    /**
     * Unbounded queue shared through a static field, so offer and poll never block.
     */
    final static BlockingQueue<RetryTask> taskQueue;
    /**
     * Volatile so scheduleNext can read it without the lock that pause, resume, start and stop
     * take.
     */
    volatile static TaskStatus status;
    static {
        mHandler = new Handler(Looper.getMainLooper());
        taskQueue = new LinkedBlockingQueue<>();
        callbacks = new ConcurrentHashMap<>();
        status = TaskStatus.STOPPED;
    }

    /**
     * Only a RUNNING executor pauses. A request already in flight still completes, and its
     * scheduleNext call then stops the chain.
     */
    public void pause() {
        Log.v(TAG, "pause task");
        synchronized (this) {
            if (status == TaskStatus.RUNNING) {
                status = TaskStatus.PAUSED;
            }
        }
    }

    /**
     * Restarts the chain only from PAUSED, for example after start found no connection.
     */
    public void resume() {
        Log.v(TAG, "resume task");
        synchronized (this) {
            if (status == TaskStatus.PAUSED) {
                status = TaskStatus.RUNNING;
                scheduleNext();
            }
        }
    }

    /**
     * Only STOPPED starts. Without a connection the status becomes PAUSED and the chain waits for
     * resume; calls in other states only log.
     */
    public void start() {
        Log.v(TAG, "start task");
        synchronized (this) {
            if(status == TaskStatus.STOPPED) {
                if (SyncManager.getInstance().isConnected()) {
                    status = TaskStatus.RUNNING;
                    scheduleNext();
                } else {
                    status = TaskStatus.PAUSED;
                }
            }
            else {
                Log.d(TAG, "task status " + status.name());
            }
        }
    }

    /**
     * Clears only the in-memory queue; SyncDatabase is untouched, so stored tasks can be read back
     * after a later start.
     */
    public void stop() {
        Log.v(TAG, "stop task");
        synchronized (this) {
            status = TaskStatus.STOPPED;
            taskQueue.clear();
        }
    }
    private SyncTaskExecutor() {
    }

    /**
     * Persists before queueing, so a task is offered only when insert returns a positive result.
     * Nothing is scheduled here; the task runs when an active chain, or a later start or resume,
     * reaches it.
     */
    public boolean enqueue(RetryTask task) {
        Log.v(TAG, "enqueue task");
        if (task == null || task.shouldDrop()) {
            Log.w(TAG, "task is invalid");
            return false;
        } else if(SyncDatabase.insert(task.syncInfo)>0){
            taskQueue.offer(task);
            return true;
        } else {
            Log.v(TAG, "enqueue task failed");
            return false;
        }
    }
    public void registerCallback(String operation, ResultCallback<Object> callback) {
        if (!TextUtils.isEmpty(operation) && callback!=null) callbacks.put(operation, callback);
    }

    /**
     * The holder class defers creating the instance until getInstance is first called.
     */
    static class SingletonHolder {
        static SyncTaskExecutor INSTANCE = new SyncTaskExecutor();
    }

}
