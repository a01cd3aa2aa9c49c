package com.alibaba.wukong;

public final class WKConstants {

    /**
     * The IM server environment the SDK talks to.
     */
    public enum Environment {
        ONLINE,
        PRERELEASE,
        DEBUG
    }

    private WKConstants() {
    }
}
