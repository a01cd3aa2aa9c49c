/*
 * Lazily creates and shares three process-wide executors: a general pool sized from the CPU count,
 * a one-thread pool for database writes with a bounded queue, and a plain single-thread executor.
 * Each getter is synchronized on the class, so concurrent first calls build only one instance, and
 * later calls return that same executor. Nothing in this class shuts them down.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolFactory {
    /**
     * For example, 4 processors give CORE_POOL_SIZE 5, MAXIMUM_POOL_SIZE 9 and MAX_POOL_SIZE 16,
     * the last being used as the database queue's capacity.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 4;
    private static final int KEEP_ALIVE = 5;

    private static ExecutorService mAsyncTaskThreadPool;
    private static ExecutorService mDBWriteThreadPool;
    private static ExecutorService mSingleThreadPool;

    public synchronized static Executor getMultiThreadPool() {
        if (null == mAsyncTaskThreadPool) {
            // Because the LinkedBlockingQueue is unbounded, tasks beyond CORE_POOL_SIZE busy
            // threads wait in the queue instead of starting extra threads.
            mAsyncTaskThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                // Numbers the threads from 1 in creation order: "AsyncTask #1", "AsyncTask #2" and
                // so on.
                final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
                }
            });
        }
        return mAsyncTaskThreadPool;
    }

    public synchronized static Executor getDBWriteThreadPool() {
        if (null == mDBWriteThreadPool) {
            // A single thread runs database writes in submission order. At most MAX_POOL_SIZE
            // tasks can wait, for example 16 with 4 CPUs. When the queue is full,
            // DiscardOldestPolicy silently drops the oldest waiting task and queues the new one,
            // so under load some writes are lost.
            mDBWriteThreadPool = new ThreadPoolExecutor(1, 1, KEEP_ALIVE, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(MAX_POOL_SIZE), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable target) {
                    return new Thread(target, "DBWriteThreadPool");
                }
            }, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return mDBWriteThreadPool;
    }

    public synchronized static Executor getSingleThreadPool() {
        if (mSingleThreadPool == null) {
            // Runs tasks one at a time in submission order from an unbounded queue; if its thread
            // dies from an exception, the executor starts a replacement.
            mSingleThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "SingleThreadPool");
                }
            });
        }
        return mSingleThreadPool;
    }
}
