/*
 * Starts file uploads and shares them between callers. A file upload is checked and keyed by a
 * digest of the file and the caller's identity. It is then answered from the local cache when
 * possible, and otherwise attached to a running FileUploadTask for the same digest or to a new
 * one. Running file tasks are tracked in a map guarded by its own lock. The service is passed to
 * each FileUploadTask as its finish callback, and onUploadFinished forgets the task and runs its
 * completion work on the shared executor. Streaming uploads bypass the digest, the cache and the
 * map.
 */
package com.alibaba.wukong.upload;

import android.text.TextUtils;

import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.auth.FileUploadTask;
import com.alibaba.wukong.auth.StreamUploadTask;
import com.alibaba.wukong.auth.UploadCache;
import com.alibaba.wukong.auth.UploadTask;
import com.selrovel.protocol.upload.ErrorMsg;
import com.selrovel.protocol.upload.UploaderExtra;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadService implements FileUploadTask.UploadFinishedCallback {

    /**
     * Maps each file digest to the task uploading that content, and every access goes through
     * synchronized (uploadingTasks).
     */
    private final Map<String, FileUploadTask> uploadingTasks = new HashMap<String, FileUploadTask>();

    private static UploadService instance;

    private UploadService() {}

    public static synchronized UploadService getInstance() {
        if (instance == null) {
            instance = new UploadService();
        }
        return instance;
    }

    public void doUploadFile(String filePath, UploadListener<UploadResponse> observer) {
        UploadParams params = new UploadParams();
        params.setFilePath(filePath);
        doUploadFile(params, observer);
    }

    public void doUploadFile(UploadParams params, UploadListener<UploadResponse> observer) {
        doUploadFile(params, observer, null);
    }

    public void doUploadFile(UploadParams params, UploadListener<UploadResponse> observer,
            UploadController controller) {
        // A null observer is dropped with only a log, because there is nobody to report to. Each
        // later failure is reported through observer.onException and ends the call.
        if (observer == null) {
            TraceLogger.e("[Upload] observer is null");
            return;
        }
        if (params == null || TextUtils.isEmpty(params.getFilePath())) {
            TraceLogger.e("[Upload] params or path is null");
            observer.onException(ErrorMsg.UPLOAD_PARAMETER_EMPTY.code(),
                    ErrorMsg.UPLOAD_PARAMETER_EMPTY.reason());
            return;
        }

        File file = new File(params.getFilePath());
        if (!file.exists() || !file.canRead()) {
            TraceLogger.e("[Upload] file is invalid");
            observer.onException(ErrorMsg.FILE_NOT_FOUND.code(), ErrorMsg.FILE_NOT_FOUND.reason());
            return;
        }

        // The digest key is the open id followed by the auth type number, so the same file gets
        // different keys per user and per auth type. For example, open id 123 with CDN_ONLY (6)
        // gives the key 1236.
        final String uid = String.valueOf(AuthService.getInstance().getOpenId());
        String digest = UploadCache.getInstance().computeFileDigest(file,
                uid + params.getAuthType().getValue());
        if (TextUtils.isEmpty(digest)) {
            TraceLogger.e("[Upload] file is not able to read");
            observer.onException(ErrorMsg.FILE_READ_ERROR.code(), ErrorMsg.FILE_READ_ERROR.reason());
            return;
        }

        // 匹配本地缓存
        if (params.getAuthType() != UploadParams.AuthType.TEMP_AUTH) {
            // TEMP_AUTH uploads skip this lookup. A cache hit reports full progress and success
            // without uploading. If anything in the try block throws, including the observer
            // callbacks, the entry is removed and the file is uploaded as normal.
            String media = UploadCache.getInstance().getLocalCache(digest);
            if (!TextUtils.isEmpty(media)) {
                try {
                    final JSONObject obj = new JSONObject(media);
                    UploadResponse rsp = new UploadResponse();
                    rsp.setMediaId(obj.optString("mediaId"));
                    rsp.setAuthMediaId(obj.optString("authMediaId"));
                    observer.onProgress(file.length(), file.length(), 100);
                    observer.onSuccess(rsp);
                    TraceLogger.i("[Upload] local match the file");
                    return;
                } catch (Exception e) {
                    UploadCache.getInstance().removeLocalCache(digest);
                }
            }
        }

        synchronized (uploadingTasks) {
            // 添加到监听列表
            FileUploadTask task = null;
            // Without a controller, a second request for content already uploading joins the
            // existing task. With a controller, a new task always starts and replaces the map
            // entry for that digest.
            if (controller == null) {
                task = uploadingTasks.get(digest);
                if (task != null) {
                    task.addListener(observer);
                    return;
                }
            }
            task = createTask(digest, params, controller != null);
            uploadingTasks.put(digest, task);
            task.addListener(observer);
            task.setController(controller);
            TraceLogger.i("[Upload] createTask, %s file:%s len:%d", digest, file.getName()
                    .hashCode(), file.length());
            task.start();
        }
    }

    public void doUploadStreamingFile(UploadParams params, UploadListener<UploadResponse> observer,
            UploadController controller) {
        // Unlike the file path, a null observer returns here without a log, and the streaming task
        // is neither checked against the cache nor shared.
        if (observer == null) {
            return;
        }
        if (params == null || TextUtils.isEmpty(params.getFilePath())) {
            TraceLogger.e("[Upload] params or path is null");
            observer.onException(ErrorMsg.UPLOAD_PARAMETER_EMPTY.code(),
                    ErrorMsg.UPLOAD_PARAMETER_EMPTY.reason());
            return;
        }

        File file = new File(params.getFilePath());
        if (!file.exists() || !file.canRead()) {
            TraceLogger.e("[Upload] file is invalid");
            observer.onException(ErrorMsg.FILE_NOT_FOUND.code(), ErrorMsg.FILE_NOT_FOUND.reason());
            return;
        }

        UploaderExtra extra = buildExtra(params);

        StreamUploadTask task = new StreamUploadTask(extra);
        task.addListener(observer);
        task.setController(controller);
        TraceLogger.i("[Upload] createTask, file:%s len:%d", file.getName().hashCode(),
                file.length());
        task.start();
    }

    private UploaderExtra buildExtra(UploadParams params) {
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(params.getFilePath());
        extra.setConversationId(params.getConversationId());
        extra.setFileType(params.getFileType());
        extra.setLarge(params.isLarge());
        // This falls back to CDN_ONLY if no auth type is set, matching the UploadParams default.
        UploadParams.AuthType authType = params.getAuthType() == null ? UploadParams.AuthType.CDN_ONLY
                : params.getAuthType();
        extra.setAuthType(authType.getValue());
        extra.setExpiredTime(params.getExpiredTime());
        extra.setOnlyAuth(params.isOnlyAuth());
        return extra;
    }

    @Override
    public void onUploadFinished(String digest, Runnable task) {
        // Removal is by digest alone, so it drops whichever task currently holds that key. The
        // completion runnable runs on the executor after the lock is released.
        synchronized (uploadingTasks) {
            uploadingTasks.remove(digest);
        }
        WKManager.getExecutor().execute(task);
    }

    /**
     * This only forgets the tracked tasks; it does not stop uploads already running.
     */
    public void reset() {
        synchronized (uploadingTasks) {
            uploadingTasks.clear();
        }
    }

    /**
     * A saved breakpoint for the digest is parsed back into the uploader settings. Fresh settings
     * come from params instead when a controller is present, when the breakpoint is empty, or when
     * UploadTask.fromJson returns null for it.
     */
    private FileUploadTask createTask(String digest, UploadParams params, boolean isLocal) {
        String breakPoint = UploadCache.getInstance().getBreakpoint(digest);
        UploaderExtra extra;
        // 缓存无效或者有控制器，则创建新的上传参数
        if (isLocal || TextUtils.isEmpty(breakPoint)
                || ((extra = UploadTask.fromJson(breakPoint)) == null)) {
            extra = buildExtra(params);
        }
        return new FileUploadTask(digest, extra, this);
    }
}
