package com.alibaba.mobileim.utility;

/**
 * Hook for a leak watcher on closed fragments. The app ships no leak watcher, so watching does
 * nothing.
 */
public class LeakCanaryHandler {

    private static final LeakCanaryHandler instance = new LeakCanaryHandler();

    public static LeakCanaryHandler getInstance() {
        return instance;
    }

    public void watch(Object watchedReference) {
    }
}
