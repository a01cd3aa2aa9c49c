/*
 * Downloads a URL to a local file on a background HandlerThread, checks the result and reports it
 * through DownloadCallback. checkFile compares a file's byte count with an expected size and
 * returns one of the status codes. download copies the response body to disk and runs checkFile.
 * If the size passes, it then runs md5Matches, and it maps the outcome to onDownloadFailed or
 * onDownloadSucceeded. The worker thread and its Handler are instance state that later calls
 * reuse, so downloads posted on one instance run one after another on the same Looper.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.security.biometrics.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class FileDownloader {

    /**
     * Status codes returned by checkFile and passed as errorCode to onDownloadFailed; only
     * statusOk is public.
     */
    public static int    statusOk           = 0;

    private static int   statusNullPath     = 1;

    private static int   statusSizeMismatch = 2;

    private static int   statusNotFound     = 3;

    /**
     * Catch-all code for an IOException while measuring, an MD5 mismatch, and any exception thrown
     * during a download.
     */
    private static int   statusError        = 9999;

    public static String logTag             = "FileDownloader";

    private Context      context            = null;

    /**
     * Created on the first download call together with workerHandler, which posts to its Looper;
     * both are reused for later calls.
     */
    private HandlerThread workerThread = null;

    private Handler  workerHandler    = null;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * check file status
     *
     * @param filePath
     * @param expectedSize
     * @return  0 is ,which means file is ok 1 is desiredPath is null 2 is size
     * is wrong 3 is file is not find 9999 is error
     */
    public static int checkFile(String filePath, int expectedSize) {
        LogUtil.debug(logTag, "[checkFile] start ... --filePath: " + filePath
                + " expectSize: " + expectedSize);
        // An expectedSize of -1 turns the check off, so the result is statusOk even when filePath
        // is null or the file does not exist.
        if (expectedSize == -1) {
            LogUtil.debug(logTag, "[checkFile] ... end with: " + statusOk);
            return statusOk;
        }

        if (filePath == null) {
            LogUtil.debug(logTag, "[checkFile] ... end with: " + statusNullPath);
            return statusNullPath;
        }

        try {
            File f = new File(filePath);
            // A missing file returns statusNotFound before any stream is opened.
            if (!f.exists()) {
                return statusNotFound;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // The size is taken from available() on a freshly opened stream. For example, a
                // 2048-byte file checked against 2048 gives statusOk, and checked against 2000
                // gives statusSizeMismatch.
                int size = fis.available();
                LogUtil.debug(logTag, " ... size: " + size);
                if (size != expectedSize) {
                    LogUtil.debug(logTag, "[checkFile] ... end with: "
                            + statusSizeMismatch);
                    return statusSizeMismatch;
                } else {
                    LogUtil.debug(logTag, "[checkFile] ... end with: " + statusOk);
                    return statusOk;
                }
            } catch (IOException ex) {
                LogUtil.error(logTag, ex);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        LogUtil.error(logTag, ex);
                    }
                }
            }
        } catch (Throwable ex) {
            LogUtil.error(logTag, ex);
        }

        LogUtil.debug(logTag, "[checkFile] ... end with: " + statusError);
        return statusError;
    }

    public void download(final String dowloadUrl, final String filePath, final int expectedSize,
                         final String desiredMd5, final DownloadCallback callback) {
        LogUtil.debug(logTag, "[download] start ... --dowloadUrl: " + dowloadUrl);
        // A null URL or path fails at once on the caller's thread with statusNullPath, before any
        // worker thread is created.
        if (dowloadUrl == null || filePath == null) {
            if (callback != null) {
                callback.onDownloadFailed(statusNullPath, dowloadUrl, filePath, expectedSize);
            }
            return;
        }

        // The worker thread is started lazily, and its name gets the current time in milliseconds
        // as a suffix.
        if (workerThread == null || workerHandler == null) {
            workerThread = new HandlerThread( "FaceDowloader" + System.currentTimeMillis());
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        // Everything in this runnable, including both callback methods, runs on the worker thread,
        // so a callback that touches views has to switch to the UI thread itself.
        workerHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtil.debug(logTag, "... start download " + dowloadUrl);
                    URL url = new URL(dowloadUrl);
                    URLConnection conn = url.openConnection();
                    InputStream inputStream = conn.getInputStream();
                    // The content length is only logged; the size check below measures the written
                    // file instead.
                    int contentLength = conn.getContentLength();
                    LogUtil.debug(logTag, "... contentLength: " + contentLength);
                    LogUtil.debug(logTag, "... downloadFilePath: " + filePath);

                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File file2 = new File(filePath);
                    if (file2.exists()) {
                        file2.delete();
                    }
                    // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                    byte[] buff = new byte[1024];
                    OutputStream outputStream = new FileOutputStream(filePath);
                    while (true) {
                        int readedLength = inputStream.read(buff);
                        if (readedLength == -1) {
                            break;
                        }
                        outputStream.write(buff, 0, readedLength);
                    }

                    outputStream.close();
                    inputStream.close();

                    // The size check runs first and the MD5 check only when it passes; an MD5
                    // mismatch deletes the file and reports statusError. With expectedSize -1 the
                    // MD5 check alone decides the result.
                    int stat = checkFile(filePath, expectedSize);
                    if (stat == statusOk && !md5Matches(filePath, desiredMd5)) {
                        LogUtil.debug(logTag, "... md5 mismatch: " + filePath);
                        new File(filePath).delete();
                        stat = statusError;
                    }

                    if (callback != null) {
                        if (stat != statusOk) {
                            callback.onDownloadFailed(stat, dowloadUrl, filePath, expectedSize);
                        } else {
                            callback.onDownloadSucceeded(dowloadUrl, filePath, expectedSize);
                        }
                    }
                } catch (Throwable ex) {
                    // Any throwable here, such as a malformed URL, a network error or a disk
                    // error, is reported to the callback as statusError.
                    LogUtil.error(logTag, ex);
                    if (callback != null) {
                        callback.onDownloadFailed(statusError, dowloadUrl, filePath, expectedSize);
                    }
                }
            }

        });

        LogUtil.debug(logTag, "[download] ... end");
    }

    /**
     * Returns true when no digest is given (null or blank). Otherwise it hashes the file in 8 KB
     * chunks and compares the lowercase hex digest with the trimmed expected value, ignoring case;
     * any exception gives false.
     */
    private static boolean md5Matches(String filePath, String desiredMd5) {
        if (desiredMd5 == null || desiredMd5.trim().length() == 0) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            byte[] buff = new byte[8192];
            int n;
            while ((n = in.read(buff)) != -1) {
                md.update(buff, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 prints as
                // "ff" with exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(desiredMd5.trim());
        } catch (Exception ex) {
            LogUtil.error(logTag, ex);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    LogUtil.error(logTag, ex);
                }
            }
        }
    }

    /**
     * Receives the download result; calls come from the worker thread, except the null-argument
     * failure, which is delivered on the caller's thread.
     */
    public interface DownloadCallback {
        void onDownloadFailed(int errorCode, String dowloadUrl, String filePath, int expectedSize);

        void onDownloadSucceeded(String dowloadUrl, String filePath, int expectedSize);
    }
}
