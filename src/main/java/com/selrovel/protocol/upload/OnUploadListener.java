package com.selrovel.protocol.upload;

/**
 * Progress and outcome of one upload; exactly one of onSuccess and onFailed ends it.
 */
public interface OnUploadListener {
    void onProgress(long progress, long sum, UploaderExtra uploaderExtra);

    void onSuccess(UploadResult uploadResult);

    void onFailed(ErrorMsg.EStatus status);
}
