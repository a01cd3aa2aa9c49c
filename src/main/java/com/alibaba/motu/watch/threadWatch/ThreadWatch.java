/*
 * Watchdog thread that checks whether the main thread still processes messages. Each cycle it
 * posts a Runnable to the main Looper that bumps a tick counter, then sleeps in one-second steps
 * for up to the timeout. A changed tick counts as a response and is reported as a stat. An
 * unchanged tick after the full timeout is reported as not responding and ends the thread. An
 * interrupt also ends it after the interruption listener is notified.
 */
package com.alibaba.motu.watch.threadWatch;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Thread无响应监控（防线程假死）
 */
public class ThreadWatch extends Thread {
    public interface ThreadListener {
        void onThreadNotResponding(final String reportThreadPrefix);

        void onThreadMonitorStat(final String reportThreadPrefix, final int aSecondCount);
    }

    public interface InterruptionListener {
        void onInterrupted(InterruptedException exception);
    }

    private static final int DEFAULT_THREAD_TIMEOUT = 5000;

    private static final ThreadListener DEFAULT_THREAD_LISTENER = new ThreadListener() {
        @Override
        public void onThreadNotResponding(final String reportThreadPrefix) {
        }

        @Override
        public void onThreadMonitorStat(final String reportThreadPrefix, final int aSecondCount) {
        }
    };
    private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
        @Override
        public void onInterrupted(final InterruptedException exception) {
            Log.w("ThreadWatch", "Interrupted: " + exception.getMessage());
        }
    };

    private ThreadListener _threadListener = DEFAULT_THREAD_LISTENER;
    private InterruptionListener _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;

    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds, but used in whole seconds: 5500 acts as 5 seconds. Anything under 1000 gives
     * no wait at all, so the tick is checked right after posting.
     */
    private final int _timeoutInterval;
    private String _namePrefix = "";
    private boolean _logThreadsWithoutStackTrace = false;

    /**
     * Written only by _ticker on the main thread and read by the watchdog; volatile makes the
     * update visible across threads. The modulo keeps it in 0..9. Only a change matters, and one
     * post per cycle moves it by one.
     */
    private volatile int _tick = 0;
    private final Runnable _ticker = new Runnable() {
        @Override
        public void run() {
            _tick = (_tick + 1) % 10;
        }
    };

    public ThreadWatch(final int timeoutInterval) {
        _timeoutInterval = timeoutInterval;
    }

    public ThreadWatch() {
        this(DEFAULT_THREAD_TIMEOUT);
    }


    public ThreadWatch setThreadListener(final ThreadListener threadListener) {
        if (threadListener == null) {
            _threadListener = DEFAULT_THREAD_LISTENER;
        } else {
            _threadListener = threadListener;
        }
        return this;
    }

    public ThreadWatch setInterruptionListener(final InterruptionListener listener) {
        if (listener == null) {
            _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
        } else {
            _interruptionListener = listener;
        }
        return this;
    }

    public ThreadWatch setReportThreadNamePrefix(final String threadNamePrefix) {
        _namePrefix = threadNamePrefix == null ? "" : threadNamePrefix;
        return this;
    }

    /**
     * A null prefix is passed as is to onThreadNotResponding.
     */
    public ThreadWatch setReportMainThreadOnly() {
        _namePrefix = null;
        return this;
    }

    public void setLogThreadsWithoutStackTrace(final boolean enabled) {
        _logThreadsWithoutStackTrace = enabled;
    }

    @Override
    public void run() {
        setName("Thread-WatchDog");

        // Counts responsive cycles. It goes 2, 3, 4 and passes 3 on the third response, so every
        // third responsive cycle waits a minute before the next probe and the count restarts at 1.
        int randomTime = 1;
        while (!isInterrupted()) {
            // The snapshot is taken before posting, so any later change can only come from this
            // post running.
            final int tick = _tick;
            _uiHandler.post(_ticker);
            try {
                final int intervalSecond = _timeoutInterval / 1000;
                for (int second = 1; second <= intervalSecond; second++) {
                    Thread.sleep(1000);
                    if (_tick != tick) {
                        // Reports the second of the cycle in which the response was seen, as a
                        // string, with a count of 1.
                        _threadListener.onThreadMonitorStat(String.valueOf(second), 1);
                        randomTime++;
                        if (randomTime > 3) {
                            Thread.sleep(1000 * 60);
                            randomTime = 1;
                        } else {
                            // Sleeps out the rest of the timeout so cycles keep a steady period.
                            // With a 5000 ms timeout and a response in second 1, this sleeps 4000
                            // ms.
                            Thread.sleep((intervalSecond - second) * 1000);
                        }
                        break;
                    }
                }
            } catch (final InterruptedException e) {
                _interruptionListener.onInterrupted(e);
                return;
            }

            // Reached either after the full timeout with no change or after a break on a change;
            // only the first case reports. The thread returns after one report, and a Java Thread
            // cannot be restarted, so later hangs need a new ThreadWatch.
            if (_tick == tick) {
                _threadListener.onThreadNotResponding(_namePrefix);
                return;
            }
        }
    }
}
