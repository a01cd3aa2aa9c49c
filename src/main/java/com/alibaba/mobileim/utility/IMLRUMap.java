package com.alibaba.mobileim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries that drops the least recently used one when a new one comes.
 */
public class IMLRUMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public IMLRUMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
