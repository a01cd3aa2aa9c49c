package com.alibaba.wxlib.util.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A HEAD request, used to probe whether the network reaches a host.
 */
public class HttpRequestHead {

    private final String mUrl;

    public HttpRequestHead(String url) {
        mUrl = url;
    }

    /** Answers the HTTP status code, or -1 when the host can't be reached. */
    public int doHttpRequestHead() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            return conn.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
