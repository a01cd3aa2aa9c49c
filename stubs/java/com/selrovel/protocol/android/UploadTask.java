// Stand-in for the LWP Android library's upload task: one file, its listener and its channel.
package com.selrovel.protocol.android;

import com.selrovel.protocol.upload.OnUploadListener;
import com.selrovel.protocol.upload.UploaderExtra;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadTask {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final String filePath;
    private final String taskId;
    private UploaderExtra extra;
    private UploadChannel channel;
    private OnUploadListener listener;
    private OnUploadListener streamListener;
    private volatile boolean canceled;

    public UploadTask(String filePath) {
        this.filePath = filePath;
        this.taskId = "up" + IDS.incrementAndGet();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getHost() {
        return "local";
    }

    public long getFileSize() {
        return new File(filePath).length();
    }

    public boolean isLarge() {
        return extra != null && extra.isLarge();
    }

    public UploaderExtra getExtra() {
        return extra;
    }

    public void setExtra(UploaderExtra extra) {
        this.extra = extra;
    }

    public UploadChannel getChannel() {
        return channel;
    }

    public void setChannel(UploadChannel channel) {
        this.channel = channel;
    }

    public OnUploadListener getListener() {
        return listener;
    }

    public void setListener(OnUploadListener listener) {
        this.listener = listener;
    }

    public OnUploadListener getStreamListener() {
        return streamListener;
    }

    public void setStreamListener(OnUploadListener streamListener) {
        this.streamListener = streamListener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void markCanceled() {
        canceled = true;
    }
}
