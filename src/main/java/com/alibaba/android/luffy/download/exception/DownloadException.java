package com.alibaba.android.luffy.download.exception;

/**
 * Why a download failed, handed to DownloadCallBack.onFailed.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
