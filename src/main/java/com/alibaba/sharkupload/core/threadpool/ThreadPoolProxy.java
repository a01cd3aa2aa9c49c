/*
 * Singleton dispatcher: execute hands each task to the pool set by setProxy, or, when none is set,
 * to a fixed pool of three threads created lazily.
 */
package com.alibaba.sharkupload.core.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload threads: the pool set by the service's config, else a pool of its own.
 */
public class ThreadPoolProxy implements IThreadPool {

    private static final ThreadPoolProxy instance = new ThreadPoolProxy();

    private IThreadPool proxy;

    private ExecutorService defaultPool;

    public static ThreadPoolProxy getInstance() {
        return instance;
    }

    public void setProxy(IThreadPool proxy) {
        this.proxy = proxy;
    }

    @Override
    public void execute(Runnable runnable) {
        // Reads the field once, so a setProxy(null) that runs between the check and the call can't
        // cause a NullPointerException.
        IThreadPool pool = proxy;
        if (pool != null) {
            pool.execute(runnable);
            return;
        }
        // The lock makes two first calls that arrive together create only one default pool.
        synchronized (this) {
            if (defaultPool == null) {
                defaultPool = Executors.newFixedThreadPool(3);
            }
        }
        defaultPool.execute(runnable);
    }
}
