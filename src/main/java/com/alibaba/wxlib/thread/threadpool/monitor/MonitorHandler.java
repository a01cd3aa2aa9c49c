package com.alibaba.wxlib.thread.threadpool.monitor;

import com.alibaba.wxlib.thread.threadpool.WxRunnable;

/**
 * Watches the tasks of a thread pool: submitted, started, ended, pool ended.
 */
public interface MonitorHandler {

    void commit(WxRunnable runnable);

    void beforeExecute(Thread thread, Runnable runnable);

    void afterExecute(Runnable runnable, Throwable throwable);

    void terminated();
}
