package com.alibaba.wxlib.thread.threadpool.monitor;

/**
 * Thresholds of the thread pool monitor, in ms: longest wait in the queue, longest run, and the
 * least time between two trace dumps.
 */
public class MonitorConstants {

    public static long waitTime = 10000;

    public static long runTime = 8000;

    public static long dumpTraceTime = 60 * 60 * 1000;
}
