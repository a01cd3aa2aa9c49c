/*
 * Starts a file upload through the shared UploadManager and returns a handle for canceling it or
 * submitting a streaming step on the same task. startUpload validates the path, builds an
 * UploadTask, picks a large or small UploadChannel from the task, starts it, wraps the caller's
 * listener and queues the task. Both the initial and the streaming wrappers drop callbacks once
 * the task is canceled, record elapsed time and size statistics, forward to the caller and then
 * release the channel.
 */
package com.selrovel.protocol.upload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.selrovel.protocol.android.ChannelFactory;
import com.selrovel.protocol.android.UploadChannel;
import com.selrovel.protocol.android.UploadLog;
import com.selrovel.protocol.android.UploadManager;
import com.selrovel.protocol.android.UploadReport;
import com.selrovel.protocol.android.UploadStatistics;
import com.selrovel.protocol.android.UploadTask;

import java.io.File;

/**
 * 上传工具类，将文件上传
 */
public class Uploader {

    /**
     * The task this handle controls, queued in UploadManager by startUpload.
     */
    private UploadTask uploadTask;

    public Uploader(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    /**
     * 上传文件。
     * <pre>
     *     调用cancel方法时，需要自己来处理文件删除
     * </pre>
     */
    public static synchronized Uploader uploadFile(final UploaderExtra uploaderExtra, final OnUploadListener onUploadListener) {
        // Returns null when validation fails, after reporting the failure to the listener; the
        // class lock serializes concurrent starts.
        return startUpload(uploaderExtra, onUploadListener);
    }

    public synchronized void cancel() {
        // A repeated cancel returns here, so the channel is not canceled or released twice.
        if (uploadTask.isCanceled()) return;

        UploadLog.info("[upload] upload cancel %s", uploadTask.getFilePath());

        UploadChannel channel = uploadTask.getChannel();
        if (channel != null) {
            // Callbacks arriving after markCanceled below are dropped by the wrappers' isCanceled
            // checks.
            channel.cancel();
            //任务已经被取消 释放channel
            channel.release();
        }

        UploadManager manager = UploadManager.getInstance();
        manager.removeTask(uploadTask);
        uploadTask.markCanceled();
    }

    /**
     * 提交一个文件续传指令
     *
     * @param listener 监听器
     */
    public void commitStreaming(final OnUploadListener listener) {
        // A canceled task is only logged; the listener gets no callback in this case.
        if (uploadTask.isCanceled()) {
            UploadLog.info("[upload] upload is already canceled %s", uploadTask.getFilePath());
            return;
        }

        commitStreamInternal(listener);
    }

    public synchronized boolean isCanceled() {
        return uploadTask.isCanceled();
    }

    private static Uploader startUpload(final UploaderExtra uploaderExtra, final OnUploadListener listener) {
        //参数校验
        final long startTime = SystemClock.elapsedRealtime();
        // A null extra or an empty path fails with UPLOAD_PARAMETER_EMPTY; the listener itself is
        // optional.
        if (uploaderExtra == null || TextUtils.isEmpty(uploaderExtra.getFilePath())) {
            if (listener != null) {
                listener.onFailed(ErrorMsg.UPLOAD_PARAMETER_EMPTY);
            }
            UploadLog.warn("[upload] Upload file params empty");
            return null;
        }
        final File file = new File(uploaderExtra.getFilePath());
        // A missing file and an empty file both report FILE_SIZE_ZERO, not FILE_NOT_FOUND.
        if ((!file.exists() || file.length() == 0)) {
            if (listener != null) {
                listener.onFailed(ErrorMsg.FILE_SIZE_ZERO);
            }
            UploadLog.warn("[upload] Upload file not exist or len zero: " + uploaderExtra.getFilePath());
            return null;
        }

        String path = uploaderExtra.getFilePath();
        final UploadManager manager = UploadManager.getInstance();
        final UploadTask task = new UploadTask(path);

        task.setExtra(uploaderExtra);

        // isLarge is read after setExtra, so the extra is already attached when the channel mode
        // is chosen.
        UploadChannel.Mode mode = task.isLarge() ? UploadChannel.Mode.UP_LARGE : UploadChannel.Mode.UP_SMALL;
        final UploadChannel channel = ChannelFactory.getInstance().create(mode);
        task.setChannel(channel);
        channel.start();
        // The task reports to this wrapper, which shields callers' progress handling from
        // exceptions by logging them.
        task.setListener(new OnUploadListener() {
            @Override
            public void onProgress(final long progress, final long sum, final UploaderExtra uploaderExtra) {
                //如果任务取消了就不要再回调了
                if (task.isCanceled()) {
                    return;
                }
                try {
                    if (listener != null) {
                        listener.onProgress(progress, sum, uploaderExtra);
                    }
                } catch (Exception e) {
                    UploadLog.error("[upload] onProcess err, file " + task.getFilePath(), e);
                }

            }

            @Override
            public void onSuccess(final UploadResult uploadResult) {
                long cost = SystemClock.elapsedRealtime() - startTime;
                // Size is re-read from disk when the callback fires, not captured at start.
                long size = file.length();
                UploadLog.info("[upload] %s success, file %s, size %d, elapse %d", task.getTaskId(), file.getName(), size, cost);

                // The success log is written even for a canceled task; statistics, the caller
                // callback and the release are skipped, since cancel already released the channel.
                if (task.isCanceled()) {
                    return;
                }

                UploadStatistics.record(task.getHost(), size, cost, true, null);

                if (listener != null) {
                    listener.onSuccess(uploadResult);
                }
                //任务已完成释放channel
                channel.release();
            }

            @Override
            public void onFailed(ErrorMsg.EStatus status) {
                long cost = SystemClock.elapsedRealtime() - startTime;
                long size = file.length();

                UploadLog.warn("[upload] failed, file " + file.getName() + " size " + size + ", elapse " + cost+" "+status.toString()+","+status.reason());

                if (task.isCanceled()) {
                    return;
                }

                // Statistics get the code as a string; this path also reports code and reason
                // through UploadReport, which the streaming path does not.
                UploadStatistics.record(task.getHost(), size, cost, false, ""+status.code());
                UploadReport.report("Uploader", null, status.toString()+","+status.reason());
                if (listener != null) {
                    listener.onFailed(status);
                }
                //任务失败 释放channel
                channel.release();

            }
        });
        manager.addTask(task);
        UploadLog.info("[upload] uploadFile %s", path);
        return new Uploader(task);
    }

    private synchronized void commitStreamInternal(final OnUploadListener listener) {
        // Each streaming commit gets its own start time, so costs measure only that step.
        final long startTime = SystemClock.elapsedRealtime();
        UploadLog.info("[upload] %s, commitStreaming %s", uploadTask.getTaskId(), uploadTask.getFilePath());
        UploadManager us = UploadManager.getInstance();

        // Uses setStreamListener rather than setListener, keeping streaming callbacks apart from
        // the first upload's wrapper.
        uploadTask.setStreamListener(new OnUploadListener() {
            @Override
            public void onProgress(final long progress, final long sum, final UploaderExtra uploaderExtra) {
                //如果任务取消了就不要再回调了
                if (uploadTask.isCanceled()) {
                    return;
                }
                try {
                    if (listener != null) {
                        listener.onProgress(progress, sum, uploaderExtra);
                    }
                } catch (Exception e) {
                    UploadLog.error("[upload] stream onProcess err, file " + uploadTask.getFilePath(), e);
                }
            }

            @Override
            public void onSuccess(final UploadResult uploadResult) {
                long cost = SystemClock.elapsedRealtime() - startTime;
                // Size comes from the task here, while the first upload path reads it from the
                // File.
                long size = uploadTask.getFileSize();
                UploadLog.info("[upload] %s, commit stream success, file %s, size %d, elapse %d", uploadTask.getTaskId(), uploadTask.getFilePath(), size, cost);

                if (uploadTask.isCanceled()) {
                    return;
                }

                UploadStatistics.record(uploadTask.getHost(), size, cost, true, null);

                if (listener != null) {
                    listener.onSuccess(uploadResult);
                }
                //续传任务已完成释放channel
                UploadChannel channel = uploadTask.getChannel();
                if (channel != null) {
                    channel.release();
                }
            }

            @Override
            public void onFailed(ErrorMsg.EStatus status) {
                long cost = SystemClock.elapsedRealtime() - startTime;
                long size = uploadTask.getFileSize();

                UploadLog.warn("[upload] commit stream failed, file " + uploadTask.getFilePath() + ", size " + size + ", elapse " + cost+" "+status.toString()+","+status.reason());

                if (uploadTask.isCanceled()) {
                    return;
                }

                UploadStatistics.record(uploadTask.getHost(), size, cost, false, ""+status.code());

                if (listener != null) {
                    listener.onFailed(status);
                }
                //续传失败释放channel
                UploadChannel channel = uploadTask.getChannel();
                if (channel != null) {
                    channel.release();
                }

            }
        });

        // Submitted with submitStreamTask instead of addTask, after the stream listener is set so
        // callbacks have somewhere to go.
        us.submitStreamTask(uploadTask);
    }
}
