/*
 * Bounded cache that evicts in insertion order, built on a LinkedHashMap, with each operation
 * locked on the cache object. Values implementing Clearable get onClear when they are evicted,
 * replaced by a different value, or cleared.
 */
package com.alibaba.mobileim.kit.weex;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FIFOCache<K, V> extends Cache<K, V> {
    private static final String TAG = FIFOCache.class.getSimpleName();

    private LinkedHashMap<K, V> cache;

    public FIFOCache(String key, int maxCount) {
        super(key, maxCount);
        // With accessOrder false the map keeps insertion order, and removeEldestEntry runs after
        // each put. Once the size exceeds mMaxCount, the oldest entry is cleared and dropped; with
        // a limit of 2, putting a, b and then c evicts a.
        cache = new LinkedHashMap<K, V>(mMaxCount, 0.75f, false){
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                if(size() > mMaxCount) {
                    V removed = eldest.getValue();
                    if (removed instanceof Clearable){
                        ((Clearable) removed).onClear();
                    }
                }
                return size() > mMaxCount;
            }
        };
    }


    @Override
    public void put(@NonNull K k, @NonNull V v) {
        synchronized (this){
            if(cache.containsKey(k)){
                V old = cache.get(k);
                if(!old.equals(v) && old instanceof Clearable){
                    ((Clearable)old).onClear();
                }
                // Removing before re-putting moves an existing key to the newest position, because
                // put alone keeps its old place; with a limit of 2, putting a, b, a and then c
                // evicts b.
                cache.remove(k);
            }
            cache.put(k, v);
        }
    }

    @Override
    public V get(@NonNull K k) {
        synchronized (this){
            return cache.get(k);
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            Iterator i = cache.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                V value = (V) entry.getValue();
                if (value instanceof Clearable) {
                    ((Clearable) value).onClear();
                }
            }
            cache.clear();
        }
    }
}
