// Stand-in for the upload services' server side (ARUP and OSS): there is no upload server, so an
// upload copies the file into the local folder named by a system property (the uploaders use
// "upload.folder") and answers the copy's file:// URL. The file is a path or a file: URI (such as
// an earlier upload's URL). With no folder set, or when the copy fails, the upload fails.
// Callbacks run on the given Handler, else on the calling thread.
package com.uploader.implement;

import android.os.Handler;

import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderManager;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class LocalUploader implements IUploaderManager {
    private final String folderProperty;

    public LocalUploader(String folderProperty) {
        this.folderProperty = folderProperty;
    }

    /** Copies the file (a path or a file: URI) into the upload folder and gives the copy's file:// URL. */
    public String upload(String filePath, String fileType) throws IOException {
        String folder = System.getProperty(folderProperty);
        if (folder == null || folder.isEmpty()) {
            throw new IOException("upload not available: no " + folderProperty + " set");
        }
        File source = filePath.startsWith("file:") ? new File(java.net.URI.create(filePath)) : new File(filePath);
        String name = source.getName();
        if (fileType != null && !fileType.isEmpty() && !name.endsWith(fileType)) {
            name = name + (fileType.startsWith(".") ? fileType : "." + fileType);
        }
        File target = new File(new File(folder), UUID.randomUUID().toString().replace("-", "") + "_" + name);
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return "file://" + target.getAbsolutePath();
    }

    @Override
    public boolean uploadAsync(final IUploaderTask task, final ITaskListener listener, Handler handler) {
        if (task == null || task.getFilePath() == null) {
            return false;
        }
        String url = null;
        TaskError error = null;
        try {
            url = upload(task.getFilePath(), task.getFileType());
        } catch (IOException e) {
            error = new TaskError("300", "not_available", String.valueOf(e.getMessage()));
        }
        final String fileUrl = url;
        final TaskError failure = error;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onStart(task);
                if (failure != null) {
                    listener.onFailure(task, failure);
                } else {
                    listener.onProgress(task, 100);
                    listener.onSuccess(task, new ITaskResult() {
                        @Override
                        public String getFileUrl() {
                            return fileUrl;
                        }
                    });
                }
            }
        };
        if (handler != null) {
            handler.post(report);
        } else {
            report.run();
        }
        return true;
    }
}
