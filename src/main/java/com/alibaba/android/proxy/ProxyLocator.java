package com.alibaba.android.proxy;

/**
 * Where the app's service proxy is registered and found.
 */
public class ProxyLocator {
    private static ServiceProxy sProxy;

    public static synchronized void registerProxy(ServiceProxy proxy) {
        sProxy = proxy;
    }

    public static synchronized ServiceProxy getProxy() {
        return sProxy;
    }
}
