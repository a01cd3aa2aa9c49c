/*
 * Process-wide singleton holding executors for IO, main IO and computation, plus a single-thread
 * executor created on first use. Callers pick one by method or by passing an int constant to
 * getExecutorService. The two IO pools have fixed sizes and unbounded queues, so tasks beyond the
 * thread count wait instead of being rejected.
 */
package com.alibaba.rainbow.commonui.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    public static final int IO = 0;
    public static final int MAIN_IO = 1;
    public static final int CALCULATE = 2;
    public static final int ALIVE_SINGLE = 3;

    private static ThreadPoolManager instance;
    //核心线程数为5，核心线程允许超时回收，线程存活时间为1分钟
    private ExecutorService ioExecutor = new ThreadPoolExecutor(5, 5,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    //核心线程数为10，核心线程常驻
    private ExecutorService mainIoExecutor = new ThreadPoolExecutor(10, 10,
            500L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>());

    /**
     * The cached pool creates threads as needed, with no upper bound, and reuses idle ones.
     */
    private ExecutorService calculateExecutor = Executors.newCachedThreadPool();
    private ExecutorService aliveSingleExecutor;

    /**
     * Core timeout must be enabled for the keep-alive time to apply to the IO core threads.
     * Without it, they would stay alive forever.
     */
    private ThreadPoolManager() {
        ((ThreadPoolExecutor) ioExecutor).allowCoreThreadTimeOut(true);
    }

    /**
     * Synchronized lazy creation, so concurrent callers get the same instance.
     */
    public synchronized static ThreadPoolManager get() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * 常驻线程
     */
    public synchronized ExecutorService aliveSingle() {
        if (aliveSingleExecutor == null) {
            aliveSingleExecutor = Executors.newSingleThreadExecutor();
        }
        return aliveSingleExecutor;
    }

    public ExecutorService calculate() {
        return calculateExecutor;
    }

    /**
     * Unknown type values fall back to the computation pool.
     */
    public ExecutorService getExecutorService(int type) {
        switch (type) {
            case CALCULATE:
                return calculate();
            case MAIN_IO:
                return mainIo();
            case ALIVE_SINGLE:
                return aliveSingle();
            case IO:
                return io();
            default:
                return calculate();
        }
    }


    /**
     * IO线程池
     */
    public ExecutorService io() {
        return ioExecutor;
    }

    /**
     * 核心线程常驻，避免频繁创建和销毁IO线程
     */
    public ExecutorService mainIo() {
        return mainIoExecutor;
    }
}
