/*
 * Wraps a task to record when it was submitted, when it started and how long it ran, and
 * optionally reports start and finish to a MonitorHandler. Callers set the monitor and the
 * executing thread before the task runs. openMonitor instead creates a private MonitorHandlerImpl
 * and commits the task to it.
 */
package com.alibaba.wxlib.thread.threadpool;

import com.alibaba.wxlib.thread.threadpool.monitor.MonitorHandler;
import com.alibaba.wxlib.thread.threadpool.monitor.MonitorHandlerImpl;

/**
 * 对task的包装，记录提交与执行时间
 */
public class WxRunnable implements Runnable {
    private Runnable mRunnable;
    private MonitorHandler mMonitorHandler;
    /**
     * 线程复用每一次的都不一样
     */
    public Thread mThread; 
    public long startRunTime;
    public long runTime;
    public long commitTime;
    
    public WxRunnable() {

    }
    public void setRunnable(Runnable r) {
        this.mRunnable = r;
        commitTime = System.currentTimeMillis();
    }

    public WxRunnable(Runnable r) {
        this.mRunnable = r;
        commitTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // With no wrapped task, run does nothing and records no times or callbacks.
        if(mRunnable != null) {
            startRunTime = System.currentTimeMillis();
            
            if(mMonitorHandler != null){
                mMonitorHandler.beforeExecute(mThread, this);
            }
            
            mRunnable.run();
            
            // For example, a start at 1000 ms and an end at 1250 ms give runTime 250. If the task
            // throws, this line and afterExecute are skipped, since there is no finally.
            runTime = System.currentTimeMillis() - startRunTime;
            
            if (mMonitorHandler != null) {
                mMonitorHandler.afterExecute(this, null);
            }
        }
    }
    
    public void setMonitorHandler(MonitorHandler monitorHandler){
        mMonitorHandler = monitorHandler;
    }
    
    public void openMonitor(Thread thread){
        if(thread == null){
            return ;
        }
        
        mThread = thread;
        mMonitorHandler = new MonitorHandlerImpl(1);
        mMonitorHandler.commit(this);
    }
    public void setThread(Thread thread){
        this.mThread = thread;
    }
}
