/*
 * Measures elapsed time with SystemClock.elapsedRealtime, which keeps counting during deep sleep.
 * Sessions are keyed by name in a shared map. Steps are handed back to the caller as opaque
 * objects. Each finished timing is written to WxLog.
 */
package com.alibaba.wxlib.track;

import android.os.SystemClock;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Times sessions (a screen's life) and steps inside them, and logs how long each took.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    /**
     * The map is concurrent, so sessions may start and end on different threads. Starting a
     * session under a name already in use overwrites the earlier start time.
     */
    private static final java.util.Map<String, Long> sSessions = new java.util.concurrent.ConcurrentHashMap<String, Long>();

    private static final class Step {
        final String name;
        final String phase;
        /**
         * The start time is taken when the Step is constructed, which is when beginStep is called.
         */
        final long start = SystemClock.elapsedRealtime();

        Step(String name, String phase) {
            this.name = name;
            this.phase = phase;
        }
    }

    public static void startSession(String session) {
        sSessions.put(session, SystemClock.elapsedRealtime());
    }

    public static void endSession(String session, int result) {
        // remove both reads and clears the entry. A second endSession for the same name, or one
        // for a name never started, logs nothing.
        Long start = sSessions.remove(session);
        if (start != null) {
            WxLog.d(TAG, "session " + session + " result=" + result + " took " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    /** Starts timing a step; hand the answer to {@link #endStep}. */
    public static Object beginStep(String name, String phase) {
        // The Step is returned as Object, so callers can only hand it back to endStep.
        return new Step(name, phase);
    }

    public static void endStep(Object step, int result, String name) {
        // A null argument or an object not created by beginStep is ignored without logging.
        if (step instanceof Step) {
            Step s = (Step) step;
            // The logged name is the argument passed here, not the name stored at beginStep. The
            // phase comes from the Step.
            WxLog.d(TAG, "step " + name + "/" + s.phase + " result=" + result + " took " + (SystemClock.elapsedRealtime() - s.start) + "ms");
        }
    }
}
