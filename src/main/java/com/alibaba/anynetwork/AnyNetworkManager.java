package com.alibaba.anynetwork;

import com.alibaba.anynetwork.config.ANConfig;

/**
 * Holds the global configuration that services get when they are installed.
 */
public class AnyNetworkManager {

    private static final ANConfig sConfig = new ANConfig();

    public static ANConfig getConfig() {
        return sConfig;
    }
}
