package com.alibaba.android.rainbow_infrastructure.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers which local file holds the image of a URL. Keeps the 100 most recent entries.
 */
public class ImageDiskCache {
    private static final int MAX_ENTRIES = 100;
    private static final ImageDiskCache INSTANCE = new ImageDiskCache();

    private final Map<String, String> paths = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static ImageDiskCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String url, String path) {
        if (url != null && path != null) {
            paths.put(url, path);
        }
    }
}
