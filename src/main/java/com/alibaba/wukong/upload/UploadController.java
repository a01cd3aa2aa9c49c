/*
 * Lets a caller cancel an upload or commit a streaming upload through whichever Uploader and
 * listener were set on it. The three public actions share one lock, but the setters do not take
 * it.
 */
package com.alibaba.wukong.upload;

import com.selrovel.protocol.upload.ErrorMsg;
import com.selrovel.protocol.upload.OnUploadListener;
import com.selrovel.protocol.upload.Uploader;

/**
 * 文件上传控制器 <br/>
 * 文件上传时传入controller，cancel可以取消正在上传的文件<br/>
 * 文件上传时传入controller，commit可以通知服务器所有文件已经全部上传
 */
public class UploadController {

    private Uploader uploader = null;
    private OnUploadListener listener = null;
    private boolean canceled = false;

    public void setUploader(Uploader uploader) {
        this.uploader = uploader;
    }

    public void setListener(OnUploadListener listener) {
        this.listener = listener;
    }

    /**
     * 取消文件的上传
     */
    public synchronized void cancel() {
        // Cancel takes effect at most once. If the uploader already reports itself canceled, this
        // returns without marking the controller canceled or notifying the listener. With no
        // uploader set, it still marks itself canceled and reports UPLOAD_CANCEL.
        if (!canceled) {
            if (uploader != null) {
                if (uploader.isCanceled()) {
                    return;
                }
                uploader.cancel();
            }
            canceled = true;
            if (listener != null) {
                listener.onFailed(ErrorMsg.UPLOAD_CANCEL);
            }
        }
    }

    /**
     * 通知服务器所有文件已经全部上传
     */
    public synchronized void commit() {
        if (uploader != null) {
            uploader.commitStreaming(listener);
        }
    }

    /**
     * 是否已被取消
     */
    public synchronized boolean isCanceled() {
        return canceled;
    }
}
