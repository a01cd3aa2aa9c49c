/*
 * Keeps a bounded, thread-safe key-value cache that evicts the least recently accessed entry once
 * its size passes mMaxCount. On read, a value implementing TimeTrackable is dropped when
 * isTimeInvalid rejects its creation time. Each value leaving through eviction, expiry or clear is
 * first passed to ifClearable.
 */
package com.alibaba.mobileim.kit.weex;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends Cache<K, V> {
    private static final String TAG = "LRUCache";
    /**
     * The true flag orders entries by access, so get moves a key to the tail and the eldest entry
     * is the least recently touched. mMaxCount is already set here because field initializers run
     * after Cache's constructor.
     */
    private LinkedHashMap<K, V> cache = new LinkedHashMap<K, V>(mMaxCount, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            if (this.size() > mMaxCount) {
                ifClearable(eldest.getValue());
            }
            // LinkedHashMap calls this after each put. With mMaxCount 3, a fourth distinct key
            // makes the size 4, so the eldest value goes to ifClearable and that entry is removed.
            return this.size() > mMaxCount;
        }

    };

    public LRUCache(String name, int maxCount) {
        this(name, maxCount, -1);
    }

    public LRUCache(String name, int maxCount, long cacheDuration) {
        super(name, maxCount, cacheDuration);
    }

    @Override
    public void put(@NonNull K key, @NonNull V value) {
        synchronized (this) {
            cache.put(key, value);
        }
    }

    @Override
    public V get(@NonNull K key) {
        V value;
        // Reads also need the lock because an access-ordered get reorders the map.
        synchronized (this) {
            value = cache.get(key);
            if (value instanceof TimeTrackable) {
                TimeTrackable trackable = (TimeTrackable) value;
                if (isTimeInvalid(trackable.created())) {// cached obj is time invalid
                    V old = cache.remove(key);
                    ifClearable(old);
                    return null;
                }
            }
        }
        return value;
    }

    @Override
    public V getIgnoreState(@NonNull K key) {
        synchronized (this) {
            return cache.get(key);
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            for (Map.Entry<K, V> entry : cache.entrySet()) {
                ifClearable(entry.getValue());
            }
            cache.clear();
        }
    }
}
