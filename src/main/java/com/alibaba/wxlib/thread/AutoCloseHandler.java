/*
 * Runs posted Runnables on a background HandlerThread that is created on demand and shut down
 * after closeDelay milliseconds with no work. post creates the thread and its RequestHandler under
 * mLock when none exists, cancels any pending quit and queues the task. After each task the
 * handler schedules a quit message closeDelay later. The quit proceeds only if no task message is
 * still queued, and it nulls mThreadHandler so the next post starts a fresh thread.
 */
package com.alibaba.wxlib.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

/**
 * 自动回收不用的线程。
 * 如果没有消息处理，会在一段时间后自动结束Looper
 */
public class AutoCloseHandler {
    private static final String LOG_TAG = "AutoCloseHandler";
    private static final int MSG_POST_RUNNABLE = -791613427;
    private static final int MSG_QUIT = 0xDEADBEEF;
    private static final long DEFAULT_CLOSE_DELAY = 3000L;   // ms
    private static final String THREAD_NAME = "AutoCloseHandler";
    private final Object mLock = new Object();
    /**
     * Null while no worker thread is alive; set by post and reset to null when the looper quits,
     * always under mLock.
     */
    private Handler mThreadHandler;
    private long closeDelay = DEFAULT_CLOSE_DELAY;
    private String threadName = THREAD_NAME;

    public AutoCloseHandler() {

    }

    public AutoCloseHandler(long closeDelay) {
        this.closeDelay = closeDelay;
    }

    public AutoCloseHandler(String threadName) {
        this.threadName = threadName;
    }

    public AutoCloseHandler(String threadName, long closeDelay) {
        this.threadName = threadName;
        this.closeDelay = closeDelay;
    }

    /**
     * 提交一个任务。提交的任务并不会立即执行<br>
     * 提交的任务会在指定的时间后，在自动销毁线程前执行<br>
     *
     * @param r 任务
     */
    public final void post(Runnable r){
        // A delay of 0 is accepted only while closeDelay is positive; a handler built with
        // closeDelay 0 drops every post.
        post(r, 0);
    }

    /**
     * 提交一个任务。提交的任务并不会立即执行<br>
     * 提交的任务会在指定的时间后，在自动销毁线程前执行<br>
     *
     * @param r     任务
     * @param delay 任务需要在delay时间后执行 (ms)
     */
    public final void post(Runnable r, long delay) {
        // 若定时时间不小于自动close的时间，则不接受此任务
        if (delay >= closeDelay) {
            // The task is dropped without notice: with the default 3000 ms, a delay of 3000 or
            // more never runs.
            return ;
        }

        synchronized (mLock) {
            if (mThreadHandler == null) {
                HandlerThread ht = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
                ht.start();

                mThreadHandler = new RequestHandler(ht.getLooper());
            }

            Message msg = mThreadHandler.obtainMessage(MSG_POST_RUNNABLE);
            msg.obj = r;

            // 需要remove掉其他未执行的finish消息
            mThreadHandler.removeMessages(MSG_QUIT);
            // Removing the quit first keeps the thread alive for this task; this task's completion
            // schedules a new quit.
            mThreadHandler.sendMessageDelayed(msg, delay);
        }
    }

    private class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_RUNNABLE:
                    final Runnable r = (Runnable) msg.obj;

                    try {
                        r.run();
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "An exception occured during post()! threadname=" + threadName,
                                e);
                    }
                    // An Exception from the task is logged above and does not skip this step, so
                    // the thread stays up for closeDelay after the last task.
                    synchronized (mLock) {
                        if (mThreadHandler != null) {
                            // 把结束消息放到队列中，稍后处理
                            Message m = mThreadHandler.obtainMessage(MSG_QUIT);
                            // 任务完成后启动定时销毁
                            mThreadHandler.sendMessageDelayed(m, closeDelay);
                        }
                    }
                    break;
                case MSG_QUIT:
                    synchronized (mLock) {
                        // 结束消息队列的执行
                        if (mThreadHandler != null && !mThreadHandler.hasMessages(MSG_POST_RUNNABLE)) {
                            // The hasMessages check keeps the thread while a delayed task is still
                            // waiting; that task reschedules the quit when it finishes.
                            mThreadHandler.getLooper().quit();
                            mThreadHandler = null;
                        }
                    }
                    break;
            }
        }
    }
}
