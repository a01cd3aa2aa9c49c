package com.alibaba.util;

import android.os.SystemClock;

/**
 * Tracks how long the CPU slept: the gap between real time and uptime since the last call.
 */
public class CpuSleepManager {

    private static long sLastElapsed = SystemClock.elapsedRealtime();
    private static long sLastUptime = SystemClock.uptimeMillis();
    private static long sSleepDuration;

    /** Takes the time the CPU slept since the last call. */
    public static synchronized void setSleepDuration() {
        long elapsed = SystemClock.elapsedRealtime();
        long uptime = SystemClock.uptimeMillis();
        sSleepDuration = (elapsed - sLastElapsed) - (uptime - sLastUptime);
        sLastElapsed = elapsed;
        sLastUptime = uptime;
    }

    public static synchronized long getSleepDuration() {
        return sSleepDuration;
    }
}
