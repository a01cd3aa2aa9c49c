package com.alibaba.wxlib.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Text forms of durations.
 */
public class TimeUtils {

    /** {@code duration} (in {@code unit}) as "m:ss", or "h:mm:ss" from an hour on. */
    public static String strToFormatTime(long duration, TimeUnit unit) {
        long seconds = unit.toSeconds(duration);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
