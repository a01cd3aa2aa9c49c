/*
 * Uploads from a stream rather than a file: start marks the shared UploaderExtra as streaming and
 * passes it to Uploader.uploadFile with one listener created together with the task. That listener
 * forwards failure, whole-percent progress and success to each registered listener, never touches
 * UploadCache and doesn't clear the listeners afterwards.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.upload.UploadListener;
import com.alibaba.wukong.upload.UploadResponse;
import com.selrovel.protocol.upload.ErrorMsg;
import com.selrovel.protocol.upload.OnUploadListener;
import com.selrovel.protocol.upload.UploadResult;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;

/**
 * 流上传任务
 *
 */
public class StreamUploadTask extends UploadTask {

    public StreamUploadTask(UploaderExtra extra) {
        super(extra);
    }

    /**
     * Built once per task, so its progress counter carries over if start is called again.
     */
    private final OnUploadListener listener = new OnUploadListener() {

        volatile int progress = 0;

        @Override
        public void onFailed(ErrorMsg.EStatus status) {
            // A null status is reported with the UNKNOWN_ERROR code and reason.
            int code = status == null ? ErrorMsg.UNKNOWN_ERROR.code() : status.code();
            String reason = status == null ? ErrorMsg.UNKNOWN_ERROR.reason() : status.reason();

            TraceLogger.e("[Upload] upload stream fail " + code + " " + reason);

            for (UploadListener<UploadResponse> i : listeners) {
                if (null != i) {
                    i.onException(code, reason);
                }
            }
        }

        @Override
        public void onProgress(long total, long current, UploaderExtra extra) {
            // Guards the percent division below against a zero or negative total.
            if (total <= 0) {
                return;
            }

            // onProgress回调过于密集，这里过滤一下，减少工作量
            int newProgress = (int) (current * 100 / total);
            // Example: total 400 and current 3 give 0, which doesn't beat 0 and is dropped;
            // current 4 gives 1 and is forwarded.
            if (newProgress <= progress) {
                return;
            } else {
                progress = newProgress;
            }

            for (UploadListener<UploadResponse> i : listeners) {
                if (null != i) {
                    i.onProgress(total, current, progress);
                }
            }
        }

        @Override
        public void onSuccess(UploadResult result) {
            String mediaId = result.getMediaId();

            String authMediaId = result.getAuthMediaId();

            TraceLogger.i("[Upload] upload stream succ %s authMedia:%s", mediaId, authMediaId);

            UploadResponse response = new UploadResponse();
            response.setMediaId(mediaId);
            response.setAuthMediaId(authMediaId);
            
            for (UploadListener<UploadResponse> i : listeners) {
                if (null != i) {
                    i.onSuccess(response);
                }
            }
        }
    };

    public void start() {
        if (uploadController != null) {
            uploadController.setListener(listener);
        }
        
        // The same flag FileUploadTask sets to false; here it selects stream upload for the shared
        // extra.
        extra.setStreaming(true);
        Uploader uploader = Uploader.uploadFile(extra, listener);
        
        if (uploadController != null) {
            uploadController.setUploader(uploader);
        }
    }
    
}
