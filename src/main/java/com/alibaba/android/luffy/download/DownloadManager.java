/*
 * A lazily created singleton owns one ThreadPoolExecutor. download wraps each request in a
 * DownloadTask and queues it on that pool. If init was never called, the first download builds the
 * pool from a default ThreadPoolConfig, which has one thread.
 */
package com.alibaba.android.luffy.download;

import com.alibaba.android.luffy.download.task.DownloadTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs downloads on a thread pool sized by init. Callbacks arrive on the download thread.
 */
public class DownloadManager {
    private static DownloadManager sInstance;
    private ThreadPoolExecutor mExecutor;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public synchronized void init(ThreadPoolConfig config) {
        // Clamped so the executor constructor never throws for bad sizes. For example, threadNum 0
        // and maxThreadNum 0 become core 1 and max 1.
        int core = Math.max(1, config.getThreadNum());
        int max = Math.max(core, config.getMaxThreadNum());
        mExecutor = new ThreadPoolExecutor(core, max, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Queues the request; the returned task can cancel it.
     */
    public DownloadTask download(DownloadRequest request, DownloadCallBack callBack) {
        DownloadTask task = new DownloadTask(request, callBack);
        // The null check and the init call share one lock, so concurrent first downloads create
        // only one pool.
        synchronized (this) {
            if (mExecutor == null) {
                init(new ThreadPoolConfig());
            }
            // The task is returned as soon as it is queued. A cancel made before a pool thread
            // picks it up makes run report only onDownloadCanceled.
            mExecutor.execute(task);
        }
        return task;
    }
}
