/*
 * Hooks into a thread pool to track submitted WxRunnable tasks and drive a StackSampler. Each
 * callback posts its work to the timer thread's handler, so the task list and sampler state are
 * changed only on that thread and in the order the callbacks were posted. commit adds a task and
 * starts sampling, and beforeExecute records the running thread and start time. afterExecute
 * reports the finished task to the sampler and stops sampling once the list is empty, and
 * terminated clears and stops the sampler. The constructor also writes debug or release thresholds
 * into MonitorConstants.
 */
package com.alibaba.wxlib.thread.threadpool.monitor;

import android.os.Handler;

import com.alibaba.wxlib.thread.threadpool.WxRunnable;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 线程池监控拦截器
 */
public class MonitorHandlerImpl implements MonitorHandler {

    /**
     * Changed only inside handler posts, which keeps it in step with the sampler without locking.
     */
    private List<WxRunnable> mWxRunnableList = new ArrayList<WxRunnable>();

    private StackSampler mStackSampler;

    private Handler mHandler;

    public MonitorHandlerImpl(int aSizeLimit) {
        mStackSampler = new StackSampler(aSizeLimit, mWxRunnableList);
        mStackSampler.setBlockInterceptor(BlockInterceptor.DEFAULT);
        // Debug gives wait 8000 and run 5000, which setThreshold raises to 8000, so the dead-cycle
        // limit is 64000. Release gives 10000 and 8000, so it is also 64000.
        if (SysUtil.isDebug()) {
            MonitorConstants.waitTime = 8000;
            MonitorConstants.runTime = 5000;
            MonitorConstants.dumpTraceTime = 10 * 60 * 1000;
        } else {
            MonitorConstants.waitTime = 10000;
            MonitorConstants.runTime = 8000;
            MonitorConstants.dumpTraceTime = 60 * 60 * 1000;
        }
        mStackSampler.setThreshold(MonitorConstants.waitTime, MonitorConstants.runTime);
        mHandler = HandlerThreadFactory.getTimerThreadHandler();//初始化监控的handler
    }

    @Override
    public void commit(final WxRunnable runnable) {
        // The switch is checked when a task is submitted; tasks submitted while it is off are
        // never tracked.
        if (!ThreadPoolMonitorSwitch.sMonitorSwitch) {
            return;
        }
        if (runnable == null) {
            return;
        }
        /**
         * 这里一定要在延迟线程中操作，保证两个数据堆栈数据必须一致
         */
        if (mHandler != null) {
            // The add and start run later on the handler thread; start does nothing if sampling is
            // already on.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWxRunnableList.add(runnable);
                        mStackSampler.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void beforeExecute(final Thread thread, final Runnable runnable) {
        if (mHandler != null && runnable != null && ThreadPoolMonitorSwitch.sMonitorSwitch) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only WxRunnable tasks get a thread and start time; other runnables are
                    // ignored.
                    if (runnable != null && runnable instanceof WxRunnable) {
                        WxRunnable newRunnable = (WxRunnable) runnable;
                        newRunnable.mThread = thread;
                        newRunnable.startRunTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    @Override
    public void afterExecute(final Runnable runnable, Throwable throwable) {
        if (runnable != null && runnable instanceof WxRunnable && mHandler != null && ThreadPoolMonitorSwitch.sMonitorSwitch) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WxRunnable newRunnable = (WxRunnable) runnable;
                    // Cleared on every completion, whichever task finished.
                    mStackSampler.clearDeadCycleFlag();
                    // A task that never started still has no thread, so it is only removed from
                    // the list.
                    if (newRunnable.mThread != null) { //只处理已开始执行的任务
                        mStackSampler.onPostBlockTaskStack(newRunnable.mThread.getName(), newRunnable.runTime);
                    }
                    // List.remove drops the first element equal to this task.
                    mWxRunnableList.remove(runnable);
                    // Stops sampling when nothing is outstanding; the next commit starts it again.
                    if (mWxRunnableList.size() == 0) {
                        mStackSampler.stop();
                    }
                }
            });
        }
    }

    @Override
    public void terminated() {
        // Runs even when the monitor switch is off.
        if(mHandler != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mStackSampler.clear();
                    mStackSampler.stop();
                }
            });
        }
    }

    /**
     * Goes through setThreshold, so values below 8000 ms are raised to 8000.
     */
    public void setBlockTime(long waitTime, long runOverTime) {
        mStackSampler.setThreshold(waitTime, runOverTime);
    }
}
