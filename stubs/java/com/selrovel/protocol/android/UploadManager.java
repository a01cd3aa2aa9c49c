// Stand-in for the LWP Android library's upload queue. An upload goes to the in-process IM server
// stand-in, which copies the file into its media folder and answers the copy's URL as media id.
package com.selrovel.protocol.android;

import com.selrovel.protocol.upload.ErrorMsg;
import com.selrovel.protocol.upload.OnUploadListener;
import com.selrovel.protocol.upload.UploadResult;
import com.selrovel.server.ImServer;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    private final Set<UploadTask> tasks = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lwp-upload");
        t.setDaemon(true);
        return t;
    });

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void addTask(UploadTask task) {
        tasks.add(task);
        executor.execute(() -> run(task, task.getListener()));
    }

    public void removeTask(UploadTask task) {
        tasks.remove(task);
    }

    public void submitStreamTask(UploadTask task) {
        executor.execute(() -> run(task, task.getStreamListener()));
    }

    private void run(UploadTask task, OnUploadListener listener) {
        if (!tasks.contains(task) || task.isCanceled() || listener == null) {
            return;
        }
        File file = new File(task.getFilePath());
        try {
            long size = file.length();
            String url = ImServer.getInstance().storeMedia(file);
            listener.onProgress(size, size, task.getExtra());
            tasks.remove(task);
            listener.onSuccess(new UploadResult(url, url));
        } catch (Exception e) {
            tasks.remove(task);
            UploadLog.error("[upload] copy failed " + task.getFilePath(), e);
            listener.onFailed(ErrorMsg.FILE_READ_ERROR);
        }
    }
}
