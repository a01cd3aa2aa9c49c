package com.melvarex.x.location.common;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the client keeps about the process it runs in.
 */
public class ClientState {
    private static volatile Context appContext;
    private static volatile long startTime;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    /**
     * A map of intercepters by name that the binder thread may run through while the caller's
     * thread adds or removes entries.
     */
    public static <K, V> Map<K, V> createIntercepterMap(Class<K> keyType, Class<V> valueType, int capacity) {
        return new ConcurrentHashMap<>(capacity);
    }
}
