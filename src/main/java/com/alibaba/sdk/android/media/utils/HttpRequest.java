/*
 * Holds the parts of one HTTP call: method, URL, headers, body, content type and timeouts. All
 * fields are final except retryCount, which isNeedRetry counts down each time a retry is allowed.
 */
package com.alibaba.sdk.android.media.utils;

import java.util.HashMap;

public class HttpRequest {
    public enum Method {
        GET("GET"), POST("POST");

        public final String format;

        Method(String format) {
            this.format = format;
        }
    }

    public final Method method;
    public final String url;
    public final HashMap<String, String> headers;
    public final RequestBody body;
    public final String contentType;
    public final int connectTimeout;
    public final int readTimeout;
    public int retryCount;

    public HttpRequest(Method method, String url, HashMap<String, String> headers, RequestBody body,
                       String contentType, int connectTimeout, int readTimeout, int retryCount) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryCount = retryCount;
    }

    /**
     * Synchronized so that concurrent callers each use up a different retry. For example, a
     * retryCount of 2 gives true, true, then false, and stays at 0.
     */
    public synchronized boolean isNeedRetry() {
        if (retryCount > 0) {
            retryCount --;
            return true;
        } else {
            return false;
        }
    }
}
