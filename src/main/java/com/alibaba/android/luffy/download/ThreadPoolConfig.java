package com.alibaba.android.luffy.download;

/**
 * Sizes of the download thread pool: threadNum threads are kept, up to maxThreadNum run at once.
 */
public class ThreadPoolConfig {
    private int threadNum = 1;
    private int maxThreadNum = 1;

    public int getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }

    public int getMaxThreadNum() {
        return maxThreadNum;
    }

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }
}
