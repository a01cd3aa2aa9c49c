/*
 * Wraps a WXThreadPoolExecutor built with an unbounded queue and threads from a WXThreadFactory.
 * Each task is wrapped in a WxRunnable before submission so its commit and run times are recorded.
 * When ThreadPoolMonitorSwitch.sMonitorSwitch is on at construction, a MonitorHandlerImpl is
 * attached to the executor and told about each submitted task.
 */
package com.alibaba.wxlib.thread.threadpool;

import com.alibaba.wxlib.thread.threadpool.monitor.MonitorHandlerImpl;
import com.alibaba.wxlib.thread.threadpool.monitor.ThreadPoolMonitorSwitch;
import com.alibaba.wxlib.util.SysUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WXFixedThreadPool implements WXExecutor {

    private static final String TAG = "DefaultWxExecutor";
    private WXThreadFactory threadFactory;
    private WXThreadPoolExecutor executor;
    private static final int KEEP_ALIVE_TIME = 1; // 分
    
    private MonitorHandlerImpl mMonitorHandler;

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return executor;
    }

    public WXFixedThreadPool(String prefix){
        this(prefix, 1);
    }
    
    public WXFixedThreadPool(String prefix, int minPoolSize) {
        threadFactory = new WXThreadFactory(prefix);
        initExecutor(minPoolSize, minPoolSize);
    }

    public WXFixedThreadPool(String prefix, int minPoolSize, int maxPoolSize) {
        threadFactory = new WXThreadFactory(prefix);
        initExecutor(minPoolSize, maxPoolSize);
    }

    private void initExecutor(int minPoolSize, int maxPoolSize) {
        // Because the LinkedBlockingQueue is unbounded, the pool never grows past minPoolSize;
        // extra tasks wait in the queue. Core threads also time out after one idle minute, so an
        // idle pool holds no threads.
        executor = new WXThreadPoolExecutor(minPoolSize, maxPoolSize, KEEP_ALIVE_TIME,
                TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);

        if(ThreadPoolMonitorSwitch.sMonitorSwitch){
            mMonitorHandler = new MonitorHandlerImpl(maxPoolSize);
            executor.setMonitor(mMonitorHandler);
        }
    }

    @Override
    public void execute(Runnable task) {
        if (task == null) {
            return;
        }
        
        try {
            WxRunnable r = new WxRunnable(task);
            this.executor.execute(r);
            
            if(mMonitorHandler != null){
                mMonitorHandler.commit(r);
            }
        } catch (InternalError e) {
            // An InternalError from submission is rethrown only when SysUtil.isDebug() is true;
            // otherwise the task is dropped silently.
            if (SysUtil.isDebug()) {
                throw e;
            }
        }
        
    }
}
