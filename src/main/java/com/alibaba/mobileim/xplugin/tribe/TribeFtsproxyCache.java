package com.alibaba.mobileim.xplugin.tribe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Image urls of tribes that go through the file proxy: a url put here is loaded from its proxy
 * url instead.
 */
public class TribeFtsproxyCache {

    private static final Map<String, String> sProxyUrls = new ConcurrentHashMap<String, String>();

    public static void put(String url, String proxyUrl) {
        sProxyUrls.put(url, proxyUrl);
    }

    /** The proxy url of the url, or the url itself. */
    public static String get(String url) {
        if (url == null) {
            return null;
        }
        String proxyUrl = sProxyUrls.get(url);
        return proxyUrl != null ? proxyUrl : url;
    }
}
