package com.alibaba.util;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Commits the IM kit's user-track events. No user-track service is bound to the kit here, so
 * the events go to the kit's log.
 */
public class CommitManager {

    private static final String TAG = "CommitManager";

    /** An event on a page, its duration in ms and key/value pairs. */
    public static void commitEvent(String event, String page, long duration, String... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        WxLog.d(TAG, "event " + event + " page=" + page + " duration=" + duration + sb);
    }
}
