/*
 * Runs a non-streaming file upload through Uploader and turns its callbacks into events for the
 * task's listeners, while keeping resume state in UploadCache under mKey. start builds one
 * listener that drops progress callbacks that don't raise the whole percent, and saves the latest
 * UploaderExtra as a JSON breakpoint at most about every five seconds. On success it caches the
 * media ids and removes the breakpoint; on failure it removes or saves the breakpoint depending on
 * the status. Both outcomes hand a Runnable to the finish callback, which decides when listeners
 * are told and cleared, and TEMP_AUTH uploads never write breakpoints or cached results.
 */
package com.alibaba.wukong.auth;

import android.os.SystemClock;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.upload.UploadListener;
import com.alibaba.wukong.upload.UploadParams;
import com.alibaba.wukong.upload.UploadResponse;
import com.selrovel.protocol.upload.ErrorMsg;
import com.selrovel.protocol.upload.OnUploadListener;
import com.selrovel.protocol.upload.UploadResult;
import com.selrovel.protocol.upload.Uploader;
import com.selrovel.protocol.upload.UploaderExtra;

import org.json.JSONObject;

/**
 * 文件上传任务
 *
 */
public class FileUploadTask extends UploadTask {

    /**
     * Receives the task key and a Runnable that notifies and then clears the listeners; the
     * implementer picks when and on which thread to run it, and listeners hear nothing of success
     * or failure until then.
     */
    public interface UploadFinishedCallback {
        void onUploadFinished(String taskKey, Runnable op);
    }

    /**
     * Key for both cache entries of this upload: the result is stored under it directly, the
     * breakpoint under "breakpoint:" plus it.
     */
    private final String mKey;
    private final UploadFinishedCallback finishCallback;

    public FileUploadTask(String key, UploaderExtra extra, UploadFinishedCallback finishCallback) {
        super(extra);
        mKey = key;
        this.finishCallback = finishCallback;
    }

    /**
     * Handle returned by Uploader.uploadFile; it is replaced on each call to start and also given
     * to the controller.
     */
    private Uploader uploader = null;

    public void start() {
        OnUploadListener listener = new OnUploadListener() {

            // Highest whole percent reported so far; a progress callback that doesn't raise it is
            // ignored entirely.
            volatile int progress = 0;
            // Time of the last breakpoint save, starting at listener creation, so the first save
            // can come only after more than 5000 ms.
            volatile long lastProgressTime = SystemClock.uptimeMillis();
            // Extra from the last accepted progress callback; onFailed uses it as the resume
            // point, and while it is still null nothing is saved.
            volatile UploaderExtra lastExtra = null;

            @Override
            public void onFailed(ErrorMsg.EStatus status) {
                int code = status == null ? ErrorMsg.UNKNOWN_ERROR.code() : status.code();
                final String reason = status == null ? ErrorMsg.UNKNOWN_ERROR.reason() : status.reason();

                TraceLogger.e("[Upload] upload file fail " + code + " " + reason);

                // 临时授权url的上传不缓存回话
                UploaderExtra _fp = lastExtra;
                if (extra.getAuthType() != UploadParams.AuthType.TEMP_AUTH.getValue()) {
                    // Retry, server and unknown errors delete the breakpoint so no resume point is
                    // left for this key; any other status saves the last progress, but only when
                    // it has a file path and a chunk index above zero.
                    if (status == ErrorMsg.UPLOAD_RETRY || status == ErrorMsg.UPLOAD_SERVER_ERROR
                            || status == ErrorMsg.UNKNOWN_ERROR) {
                        UploadCache.getInstance().removeBreakpoint(mKey);
                    } else {
                        // save breakpoint
                        if (hasFilePath(_fp) && _fp.getUpIdx() > 0) {
                            String json = toJson(_fp);
                            UploadCache.getInstance().saveBreakpoint(mKey, json);
                        }
                    }
                }

                final int errCode = code;
                final String errReason = reason;
                finishCallback.onUploadFinished(mKey, new Runnable() {

                    public void run() {
                        for (UploadListener<UploadResponse> i : listeners) {
                            if (null != i) {
                                i.onException(errCode, errReason);
                            }
                        }

                        // Clearing after notification means a later callback on this task finds no
                        // listeners.
                        listeners.clear();
                    }
                });
            }

            @Override
            public void onProgress(long total, long current, UploaderExtra extra) {
                // onProgress回调过于密集，这里过滤一下，减少工作量
                int currProgress = (int) (current * 100 / total);
                // Example: total 2000 and current 150 give 7; a later callback at 155 also gives 7
                // and returns here, so each percent reaches listeners at most once.
                if (currProgress <= progress) {
                    return;
                }
                progress = currProgress;
                lastExtra = extra;
                
                // 记录断点
                long now = SystemClock.uptimeMillis();
                // Time throttle on top of the percent filter; the timestamp moves even when the
                // extra has no file path, which delays the next save.
                if (now - lastProgressTime > 5 * 1000) {
                    lastProgressTime = now;
                    if (hasFilePath(extra)) {
                        // The parameter named extra hides the task's field, so the outer instance
                        // is named to read the task's auth type.
                        if (FileUploadTask.this.extra.getAuthType() != UploadParams.AuthType.TEMP_AUTH.getValue()) {
                            String _fp = toJson(extra);
                            UploadCache.getInstance().saveBreakpoint(mKey, _fp);
                        }
                    }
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

                // For TEMP_AUTH uploads ret stays empty, so the log line below prints an empty
                // object.
                JSONObject ret = new JSONObject();
                // 临时授权url的上传不缓存结果
                if (extra.getAuthType() != UploadParams.AuthType.TEMP_AUTH.getValue()) {
                    // save local cache
                    try {
                        ret.put("mediaId", mediaId);
                        ret.put("authMediaId", authMediaId);

                        UploadCache.getInstance().saveLocalCache(mKey, ret.toString());
                    } catch (Exception e) {
                    }
                }

                TraceLogger.i("[Upload] upload file succ %s", ret.toString());

                // 删除断点
                UploadCache.getInstance().removeBreakpoint(mKey);

                final UploadResponse response = new UploadResponse();
                response.setMediaId(mediaId);
                response.setAuthMediaId(authMediaId);
                finishCallback.onUploadFinished(mKey, new Runnable() {

                    public void run() {
                        for (UploadListener<UploadResponse> i : listeners) {
                            if (null != i) {
                                i.onSuccess(response);
                            }
                        }

                        listeners.clear();
                    }
                });
            }
        };
        
        // The controller gets the listener before the upload starts and the uploader only after
        // uploadFile returns.
        if (uploadController != null) {
            uploadController.setListener(listener);
        }
        
        // StreamUploadTask sets this same flag to true; here it marks the extra as a file upload.
        extra.setStreaming(false);
        uploader = Uploader.uploadFile(extra, listener);
        
        if (uploadController != null) {
            uploadController.setUploader(uploader);
        }
    }
    
}
