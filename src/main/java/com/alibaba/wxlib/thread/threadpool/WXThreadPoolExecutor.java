/*
 * ThreadPoolExecutor subclass that forwards its beforeExecute, afterExecute and terminated hooks
 * to an optional MonitorHandler after the superclass hooks have run. The monitor is set after
 * construction through setMonitor. While it is null, the executor behaves like a plain
 * ThreadPoolExecutor.
 */
package com.alibaba.wxlib.thread.threadpool;

import com.alibaba.wxlib.thread.threadpool.monitor.MonitorHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WXThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * Set by WXFixedThreadPool right after construction and before any task is submitted; while
     * null, no hook is forwarded.
     */
    private MonitorHandler mMonitorHandler;
    public WXThreadPoolExecutor(int corePoolSize, int maxPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue,
                threadFactory);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if(mMonitorHandler != null){
            mMonitorHandler.beforeExecute(t, r);
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
    	super.afterExecute(r, t);
    	if(mMonitorHandler != null){
    	    mMonitorHandler.afterExecute(r, t);
    	}
    }

    @Override
    protected void terminated() {
    	super.terminated();
    	if(mMonitorHandler != null){
            mMonitorHandler.terminated();
        }
    }
    
    public void setMonitor(MonitorHandler mMonitorHandler){
        this.mMonitorHandler = mMonitorHandler;
    }
}
