/*
 * Caches Class lookups by name in a concurrent map. A failed Class.forName prints its stack trace,
 * returns null and caches nothing, so later calls retry.
 */
package com.alibaba.android.luffy.commons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionUtils {
    private static final Map<String, Class> CLASS_MAP = new ConcurrentHashMap<String, Class>();

    public static Class<?> getClassForName(String clzName) {
        Class clz = CLASS_MAP.get(clzName);
        if (clz == null) {
            try {
                clz = Class.forName(clzName);
                CLASS_MAP.put(clzName, clz);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return clz;
    }
}
