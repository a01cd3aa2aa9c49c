package com.alibaba.mobileim.utility;

/**
 * The kit's cache of smiley pictures, one per process.
 */
public class IMSmilyCache {

    private static IMSmilyCache sInstance;

    public static synchronized IMSmilyCache getInstance() {
        if (sInstance == null) {
            sInstance = new IMSmilyCache();
        }
        return sInstance;
    }
}
