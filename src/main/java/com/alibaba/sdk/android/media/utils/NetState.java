/*
 * Lists network kinds, each with a short text name and a byte count that grows with speed, from 0
 * for no network up to 4 × 1024 × 1024 for Wi-Fi.
 */
package com.alibaba.sdk.android.media.utils;

public enum NetState {
    /**
     * 网络关闭
     */
    NET_NO("no", 0),
    /**
     * 2g网络
     */
    NET_2G("2g", 100 * 1024),
    /**
     * 3g网络
     */
    NET_3G("3g", 512 * 1024),
    /**
     * 4g网络
     */
    NET_4G("4g", 1024 * 1024),
    /**
     * WIFI网络
     */
    NET_WIFI("wifi", 4 * 1024 * 1024),
    ;
    private String format;
    private int length;

    NetState(String format, int length) {
        this.format = format;
        this.length = length;
    }

    public String getFormat() {
        return format;
    }

    public int getLength() {
        return length;
    }
}
