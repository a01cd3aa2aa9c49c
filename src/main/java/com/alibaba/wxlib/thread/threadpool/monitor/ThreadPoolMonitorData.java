package com.alibaba.wxlib.thread.threadpool.monitor;

import com.alibaba.wxlib.util.AppMonitorWrapper;

/**
 * Counts the blocks and dead locks that the thread pool monitor finds.
 */
public class ThreadPoolMonitorData {

    private static final String MODULE = "ThreadPoolMonitor";

    public static void onThreadPoolBlock() {
        AppMonitorWrapper.counterCommit(MODULE, "ThreadPoolBlock", 1);
    }

    public static void onThreadBlock() {
        AppMonitorWrapper.counterCommit(MODULE, "ThreadBlock", 1);
    }

    public static void onThreadDeadLock() {
        AppMonitorWrapper.counterCommit(MODULE, "ThreadDeadLock", 1);
    }
}
