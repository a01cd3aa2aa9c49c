/*
 * Declares three no-argument callbacks for a download's start, success and failure.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

public interface DownloadListener {

    void downloadStart();
    void downloadSuccess();
    void downloadFailed();
}
