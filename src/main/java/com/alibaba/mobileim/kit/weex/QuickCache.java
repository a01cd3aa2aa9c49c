/*
 * Holds entries in a ConcurrentHashMap with no expiry check on get. clear calls onClear on each
 * Clearable value before emptying the map.
 */
package com.alibaba.mobileim.kit.weex;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuickCache<K, V> extends Cache<K, V> {
    private static final String TAG = "QuickCache";
    @NonNull
    private Map<K, V> mCache = new ConcurrentHashMap<>();

    public QuickCache(String name) {
        // Passing Integer.MAX_VALUE as the count leaves the cache effectively unbounded. put and
        // get rely on the concurrent map alone, which rejects null keys and values.
        super(name, Integer.MAX_VALUE);
    }

    @Override
    public void put(@NonNull K key, @NonNull V value) {
        mCache.put(key, value);
    }

    @Override
    public V get(@NonNull K key) {
        return mCache.get(key);
    }

    @Override
    public void clear() {
        synchronized (this) {
            for (Map.Entry<K, V> entry : mCache.entrySet()) {
                V value = entry.getValue();
                if (value instanceof Clearable) {
                    ((Clearable) value).onClear();
                }
            }
            mCache.clear();
        }
    }
}
