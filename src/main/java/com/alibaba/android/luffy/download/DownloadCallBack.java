/*
 * Listener through which a download reports what happens to it. It is told when the download
 * starts and connects, gets the total size and whether range requests work, gets progress, and is
 * told of completion (with the file path), pause, cancel or failure.
 */
package com.alibaba.android.luffy.download;

import com.alibaba.android.luffy.download.exception.DownloadException;

public interface DownloadCallBack {
    /**
     * 下载开始
     */
    void onStarted();

    /**
     * 正在连接中
     */
    void onConnecting();

    /**
     * 连接成功
     */
    void onConnected(long total, boolean isRangeSupport);

    /**
     * 正在下载中
     */
    void onProgress(long fileSize, long downloadedSize, int percent);

    /**
     * 下载成功
     */
    void onCompleted(String path);

    /**
     * 下载暂停
     */
    void onDownloadPaused();

    /**
     * 下载取消
     */
    void onDownloadCanceled();

    /**
     * 下载失败
     */
    void onFailed(DownloadException exception);
}
