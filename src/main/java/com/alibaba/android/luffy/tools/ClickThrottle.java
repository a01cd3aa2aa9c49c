/*
 * getInstance returns a single lazily created instance. canClick lets a click through when no
 * earlier click is recorded for that view id, or when at least INTERVAL ms have passed since the
 * last accepted one. Only accepted clicks are stored. For example, an accepted click at 1000
 * blocks a click at 1400, and a click at 1500 passes.
 */
package com.alibaba.android.luffy.tools;

import android.util.SparseArray;

/**
 * Lets a view's click through at most once in INTERVAL milliseconds, per view id.
 */
public class ClickThrottle {
    private static final long INTERVAL = 500L;
    private static ClickThrottle instance;
    private final SparseArray<Long> lastClicks = new SparseArray<>();

    private ClickThrottle() {
    }

    public static synchronized ClickThrottle getInstance() {
        if (instance == null) {
            instance = new ClickThrottle();
        }
        return instance;
    }

    public synchronized boolean canClick(int viewId) {
        long now = System.currentTimeMillis();
        Long last = lastClicks.get(viewId);
        if (last != null && now - last < INTERVAL) {
            return false;
        }
        lastClicks.put(viewId, now);
        return true;
    }
}
