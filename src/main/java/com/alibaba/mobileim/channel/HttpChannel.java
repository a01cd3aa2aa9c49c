/*
 * Serves the kit's HTTP calls from one shared instance. downloadBigFileForISV streams a url
 * straight into a local file and reports back through its callback. The request methods from
 * asyncPostRequest to getLatestContacts send no traffic: each goes to notServed, which logs the
 * request and gives the callback error code 6. Every answer reaches the callback on the caller's
 * own thread, so a download blocks its caller until the transfer ends or fails.
 */
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType.WXCommuType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * The IM kit's HTTP requests. Files are fetched from their url as they are; the requests to the
 * IM server's HTTP API go to the in-process server, which serves none of them, so they are
 * answered with an error.
 */
public class HttpChannel {

    private static final String TAG = "HttpChannel";
    /**
     * This is the code each unserved request gets in onError, the same value SocketChannel uses
     * for what it does not serve; ERR_DOWNLOAD (2) is used only for a failed download.
     */
    private static final int ERR_NOT_SERVED = 6;
    private static final int ERR_DOWNLOAD = 2;
    /**
     * Base of both domain getters; getTribeMediaDomain appends "tribe/" directly, so the base has
     * to keep its trailing slash.
     */
    private static final String SERVER_DOMAIN = "https://chat-gateway.example/";
    private static final HttpChannel sInstance = new HttpChannel();

    public static HttpChannel getInstance() {
        return sInstance;
    }

    public static String getTribeMediaDomain() {
        return SERVER_DOMAIN + "tribe/";
    }

    public static String getAnnoyDomain() {
        return SERVER_DOMAIN;
    }

    public WXCommuType getCommuType() {
        // Reports commu_net when a network is up and commu_null otherwise, never commu_wap; it
        // reads the application that IMChannel.prepare stored.
        return NetworkUtil.isNetworkAvailable(IMChannel.getApplication()) ? WXCommuType.commu_net : WXCommuType.commu_null;
    }

    /**
     * Fetches the url into the file, telling the callback the progress (percent) and the path
     * when done; true when the whole file was saved.
     */
    public boolean downloadBigFileForISV(EgoAccount account, String url, String path, String type, IWxCallback callback) {
        InputStream in = null;
        OutputStream out = null;
        File file = new File(path);
        try {
            // MalformedURLException is an IOException, so a bad url lands in the catch below and
            // is reported as a download error.
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // getContentLength gives -1 when the server sends no length; the total > 0 check below
            // then skips progress, so the division never runs on zero or a negative total.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            File parent = file.getParentFile();
            // Missing parent directories are created before the output stream opens, otherwise
            // FileOutputStream throws FileNotFoundException.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (callback != null && total > 0) {
                    // The percent is computed in long arithmetic. For example, done = 4096 and
                    // total = 10000 give 409600 / 10000 = 40.
                    callback.onProgress((int) (done * 100 / total));
                }
            }
            out.flush();
            if (callback != null) {
                callback.onSuccess(path);
            }
            return true;
        } catch (IOException e) {
            WxLog.w(TAG, "download " + type + " " + url + ": " + e.getMessage());
            // Removes the partly written file, so a failed download leaves nothing truncated at
            // path.
            file.delete();
            if (callback != null) {
                callback.onError(ERR_DOWNLOAD, e.getMessage());
            }
            return false;
        } finally {
            // Runs on both return paths; a close error is only logged and does not change the
            // returned result or the callback already made.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                WxLog.w(TAG, e.getMessage());
            }
        }
    }

    public void asyncPostRequest(String url, Map<String, String> params, IWxCallback callback) {
        notServed(callback, url);
    }

    public void asyncRedirectChildAccountForLongUserId(String longUserId, String toLongId, Map params, IWxCallback callback) {
        notServed(callback, "redirect child account of " + toLongId);
    }

    public void asyncNewRedirectChildAccount(String longUserId, String toLongId, Map params, IWxCallback callback) {
        notServed(callback, "redirect child account of " + toLongId);
    }

    public void syncP2PMessagesReadFlag(EgoAccount account, List<IMsg> msgs, String conversationId, IWxCallback callback) {
        notServed(callback, "read flags of " + conversationId);
    }

    public void delLatestShopContact(EgoAccount account, String conversationId, IWxCallback callback) {
        notServed(callback, "delete shop contact " + conversationId);
    }

    public void getLatestContacts(EgoAccount account, int count, long version, boolean merged, boolean queryTop3Actor,
            IWxCallback callback) {
        notServed(callback, "latest contacts");
    }

    /**
     * A null callback means the request is only logged.
     */
    private static void notServed(IWxCallback callback, String what) {
        WxLog.d(TAG, "not served by the in-process server: " + what);
        if (callback != null) {
            callback.onError(ERR_NOT_SERVED, "not served: " + what);
        }
    }
}
