package com.alibaba.mobileim.utility;

import java.util.Map;

/**
 * A cache of downloaded data by key, each item with its headers and how long it stays fresh.
 */
public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();

    /** One cached item: its data, validators and expiry times (ms since the epoch). */
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders;
    }
}
