package com.alibaba.anynetwork.config;

import java.util.HashMap;

/**
 * Configuration of the network services: named properties (components and settings).
 */
public class ANConfig {

    private final HashMap<String, Object> mPropertyMap = new HashMap<String, Object>();

    public ANConfig setProperty(String key, Object value) {
        mPropertyMap.put(key, value);
        return this;
    }

    public Object getProperty(String key) {
        return mPropertyMap.get(key);
    }
}
