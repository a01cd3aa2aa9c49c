/*
 * Control contract for a downloader: start, pause or cancel the work, ask whether it is running,
 * and release it with onDestroy.
 */
package com.alibaba.android.luffy.download.base;

public interface IDownloader {
    /**
     * 开始下载
     */
    void start();

    /**
     * 暂停下载
     */
    void pause();

    /**
     * 取消下载
     */
    void cancel();

    /**
     * 下载器当前是否正在下载中
     */
    boolean isRunning();

    /**
     * 销毁下载器
     */
    void onDestroy();
}
