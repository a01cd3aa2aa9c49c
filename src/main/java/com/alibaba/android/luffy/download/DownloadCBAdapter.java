/*
 * Gives an empty body to every DownloadCallBack method. A listener can extend it and override only
 * the events it cares about.
 */
package com.alibaba.android.luffy.download;

import com.alibaba.android.luffy.download.exception.DownloadException;

public class DownloadCBAdapter implements DownloadCallBack {
    @Override
    public void onStarted() {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onConnected(long total, boolean isRangeSupport) {
    }

    @Override
    public void onProgress(long finished, long total, int progress) {
    }

    @Override
    public void onCompleted(String filePath) {
    }

    @Override
    public void onDownloadPaused() {

    }

    @Override
    public void onDownloadCanceled() {

    }

    @Override
    public void onFailed(DownloadException e) {
    }
}
