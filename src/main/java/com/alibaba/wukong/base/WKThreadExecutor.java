/*
 * Executor that runs tasks in a named thread group of the Doraemon thread artifact. If the
 * constructor fails to configure that artifact, it falls back to one shared ThreadPoolExecutor.
 * Once the fallback pool exists, every instance sends its tasks there, because execute checks the
 * static pool first.
 */
package com.alibaba.wukong.base;

import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WKThreadExecutor implements Executor {

    /** default group name */
    private static final String DEFAULT_WUKONG_THREAD_GROUP = "wk_thread_group";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is CPU count minus one, kept between 2 and 4: 8 CPUs give 4 and 2 CPUs give 2.
     * The maximum is twice the CPU count plus one, so 17 for 8 CPUs.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static ExecutorService sExecutor = null;

    private String mThreadGroupName = DEFAULT_WUKONG_THREAD_GROUP;

    public WKThreadExecutor(int concurrents) {
        this(DEFAULT_WUKONG_THREAD_GROUP, concurrents);
    }

    public WKThreadExecutor(String threadGroupName, int concurrents) {
        if (!TextUtils.isEmpty(threadGroupName)) {
            mThreadGroupName = threadGroupName;
        }

        try {
            com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                    .getArtifact("THREAD");

            thread.addThread2Group(mThreadGroupName);
            thread.setGroupConcurrents(concurrents);
        } catch (Exception e) {
            // Doraemon unavailable, fall back to a plain ThreadPoolExecutor
            synchronized (WKThreadExecutor.class) {
                if (sExecutor == null) {
                    // The queue is bounded at 128, so threads beyond the core size start only once
                    // it is full, and idle extra threads end after 30 seconds. When the queue and
                    // the maximum are both reached, the default policy throws
                    // RejectedExecutionException.
                    sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(128));
                }
            }
        }
    }

    @Override
    public void execute(Runnable command) {

        // Null tasks are ignored rather than passed on.
        if (command == null) {
            return;
        }

        if (sExecutor != null) {

            sExecutor.execute(command);
        } else {
            com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon
                    .getArtifact("THREAD");
            thread.addThread2Group(mThreadGroupName);
            thread.setPriority(com.alibaba.doraemon.Priority.IMMEDIATE);
            thread.start(command);
        }
    }
}
