/*
 * Gives the process one shared event tracker, made by init or on first lookup. Its two commitEvent
 * forms write every event field to the debug log as one line and send nothing anywhere.
 */
package com.alibaba.tcms.track;

import android.content.Context;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Properties;

/**
 * User-track events of the push service. No tracking server is bound in this app, so the events
 * go to the push service's log.
 */
public class EventTrackManager {

    private static final String TAG = "EventTrackManager";

    private static EventTrackManager sEventTrack;

    /**
     * The context is not kept; init only makes the tracker when none exists, so repeated calls
     * keep the same instance.
     */
    public static synchronized void init(Context context) {
        if (sEventTrack == null) {
            sEventTrack = new EventTrackManager();
        }
    }

    public static synchronized void uninit() {
        // After uninit, the next getEventTrack builds a new tracker; an old instance a caller
        // still holds keeps logging, since it has no state.
        sEventTrack = null;
    }

    public static synchronized EventTrackManager getEventTrack() {
        if (sEventTrack == null) {
            sEventTrack = new EventTrackManager();
        }
        return sEventTrack;
    }

    public void commitEvent(String type, String page, String arg1, String eventId, String arg3,
                            Properties properties, boolean withReport, String appKey) {
        WxLog.d(TAG, "event type=" + type + " page=" + page + " arg1=" + arg1 + " eventId=" + eventId
                + " arg3=" + arg3 + " props=" + properties + " report=" + withReport + " appKey=" + appKey);
    }

    /**
     * Writes the same log line as the other form, but with a numeric type and the three arguments
     * joined by commas, e.g. args=a,b,c.
     */
    public void commitEvent(int type, String eventId, String page, String arg1, String arg2, String arg3,
                            Properties properties, boolean withReport, String appKey) {
        WxLog.d(TAG, "event type=" + type + " eventId=" + eventId + " page=" + page + " args=" + arg1 + "," + arg2
                + "," + arg3 + " props=" + properties + " report=" + withReport + " appKey=" + appKey);
    }
}
