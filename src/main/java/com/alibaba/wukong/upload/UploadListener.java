package com.alibaba.wukong.upload;

/**
 * Progress and result of one upload.
 */
public interface UploadListener<T> {
    void onSuccess(T result);

    void onProgress(long currentFileSize, long totalSize, int percent);

    void onException(int errorCode, String message);
}
