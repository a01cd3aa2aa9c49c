// Stand-in for the ANet network SDK's DownloadManager: downloads a URL into a file with the JDK's
// URLConnection on a background thread and reports the outcome to the listener.
package anetwork.channel.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each enqueue downloads url into filePath on a new background thread, with task ids counted up
 * from 1 by a shared counter. The listener is called on that thread: onProgress after each chunk
 * with the Content-Length total, onSuccess at the end, and onFail with code -1 on any exception.
 */
public class DownloadManager {

    public interface DownloadListener {
        void onSuccess(int taskId, String filePath);

        void onFail(int taskId, int errorCode, String errorMsg);

        void onProgress(int taskId, long current, long total);
    }

    private static final DownloadManager INSTANCE = new DownloadManager();
    private final AtomicInteger taskIds = new AtomicInteger();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public int enqueue(final String url, final String filePath, final DownloadListener listener) {
        final int taskId = taskIds.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    long total = connection.getContentLengthLong();
                    File file = new File(filePath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long current = 0;
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            current += n;
                            listener.onProgress(taskId, current, total);
                        }
                    }
                    listener.onSuccess(taskId, filePath);
                } catch (Exception e) {
                    listener.onFail(taskId, -1, String.valueOf(e));
                }
            }
        }, "DownloadManager-" + taskId).start();
        return taskId;
    }
}
