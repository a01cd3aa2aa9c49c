// Stand-in for the OSS SDK's ClientConfiguration: the network settings it is given.
package com.alibaba.sdk.android.oss;

/**
 * Values are stored, never read; the SDK applies them to requests.
 */
public class ClientConfiguration {
    private int connectionTimeout;
    private int socketTimeout;
    private int maxConcurrentRequest;
    private int maxErrorRetry;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }
}
