/*
 * run is the whole download, carried out on the pool thread. It reports started, then connecting,
 * opens the connection and rejects any status but 200. It then reports the length and range
 * support, creates the folder and copies the body 8 KB at a time into the file. Each chunk goes to
 * the request's processor and then to onProgress. The only state shared across threads is
 * mCanceled: cancel sets it from any thread, and run checks it before starting and after every
 * read. Each failed or canceled run deletes the file before it reports.
 */
package com.alibaba.android.luffy.download.task;

import android.net.Uri;

import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.download.bean.ThreadInfo;
import com.alibaba.android.luffy.download.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches the request's uri into its folder under its name, hands each chunk to the
 * request's processor and reports to the callback. A canceled task stops at the next chunk and
 * removes the partial file.
 */
public class DownloadTask implements Runnable {
    private final DownloadRequest mRequest;
    private final DownloadCallBack mCallBack;
    /**
     * Volatile so that a cancel from another thread is seen by the copy loop.
     */
    private volatile boolean mCanceled;

    public DownloadTask(DownloadRequest request, DownloadCallBack callBack) {
        mRequest = request;
        mCallBack = callBack;
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public void run() {
        if (mCanceled) {
            mCallBack.onDownloadCanceled();
            return;
        }
        mCallBack.onStarted();
        String name = mRequest.getName();
        if (name == null) {
            name = Uri.parse(mRequest.getUri()).getLastPathSegment();
        }
        File folder = mRequest.getFolder();
        File file = new File(folder, name);
        HttpURLConnection connection = null;
        try {
            mCallBack.onConnecting();
            connection = (HttpURLConnection) new URL(mRequest.getUri()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadException("http response " + code);
            }
            // This is -1 when the server sends no length. The total > 0 check below then keeps the
            // percent at 0.
            long total = connection.getContentLengthLong();
            // The second argument is true only when Accept-Ranges is exactly "bytes".
            mCallBack.onConnected(total, "bytes".equals(connection.getHeaderField("Accept-Ranges")));
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            // One ThreadInfo stands for the whole file. Its finished count is set after each
            // chunk.
            ThreadInfo threadInfo = new ThreadInfo(0, mRequest.getUri(), 0, total, 0);
            long finished = 0;
            // FileOutputStream truncates any existing file. Both streams are closed before the
            // cancel check below.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Checked after a read, so the chunk just read is dropped rather than written.
                    if (mCanceled) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    if (mRequest.getProcessor() != null) {
                        // finished is still the offset before this chunk. Only the first len bytes
                        // of buffer are new.
                        mRequest.getProcessor().onProcess(threadInfo, finished, len, buffer);
                    }
                    finished += len;
                    threadInfo.setFinished(finished);
                    // The multiplication is done in long. For example, finished 4096 of total 8192
                    // gives (4096 * 100) / 8192 = 50.
                    mCallBack.onProgress(finished, total, total > 0 ? (int) (finished * 100 / total) : 0);
                }
            }
            if (mCanceled) {
                file.delete();
                mCallBack.onDownloadCanceled();
                return;
            }
            mCallBack.onCompleted(file.getAbsolutePath());
        } catch (DownloadException e) {
            file.delete();
            mCallBack.onFailed(e);
        } catch (IOException | RuntimeException e) {
            file.delete();
            mCallBack.onFailed(new DownloadException(e.getMessage(), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
