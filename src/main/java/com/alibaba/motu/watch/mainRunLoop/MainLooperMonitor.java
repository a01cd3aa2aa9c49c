/*
 * Detects long-running main-thread messages by hooking the main Looper's message logging and
 * polling from a background thread. The constructor installs a Printer that stamps the time when a
 * message starts dispatching and clears it when the message finishes. Every half interval, run()
 * checks that stamp; if it is older than intervalTime, run() clears it and reports through the
 * listener, so each stuck message is reported at most once. samplingCal decides at start whether
 * polling is active, and an idle application makes each poll wait longer.
 */
package com.alibaba.motu.watch.mainRunLoop;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import com.alibaba.motu.watch.ApplicationIdleMonitor;
import com.alibaba.motu.watch.MotuWatch;
import com.alibaba.motu.watch.WatchConfig;

/**
 * 主线程loop的线程卡顿监控
 */
public class MainLooperMonitor extends Thread {

    public interface MainLooperListener {
        void onAppNotResponding(final String reportThreadPrefix);

        void onAppMonitorStat(final String reportThreadPrefix, final int msgExcuteTime);
    }

    public interface InterruptionListener {
        void onInterrupted(InterruptedException exception);
    }

    private static final int DEFAULT_ANR_TIMEOUT = 5000;

    /**
     * Stuck threshold in milliseconds. The poll sleeps half of it, so when the app is not idle a
     * stuck message is noticed between intervalTime and about 1.5 × intervalTime after it starts.
     */
    public long intervalTime;
    public long _baseInterval;

    private static final MainLooperListener DEFAULT_ANR_LISTENER = new MainLooperListener() {
        @Override
        public void onAppNotResponding(final String reportThreadPrefix) {
        }

        @Override
        public void onAppMonitorStat(final String reportThreadPrefix, final int msgExcuteTime) {
        }
    };
    private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
        @Override
        public void onInterrupted(final InterruptedException exception) {
            Log.w("MainLooperListener", "Interrupted: " + exception.getMessage());
        }
    };

    private MainLooperListener _mainLooperListener = DEFAULT_ANR_LISTENER;
    private InterruptionListener _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;

    private String _namePrefix = "";

    /**
     * Start time of the message now being dispatched, or 0 when none is running. The printer
     * writes it on the main thread, and run() reads and resets it on the monitor thread.
     */
    private long _loopTimeStamp = 0;
    /**
     * When true, run() skips detection but keeps sleeping. samplingCal overwrites it when run()
     * starts.
     */
    public boolean _isStopMonitor = false;

    public boolean _isCloseSampling = false;
    public boolean _isBetaVersion = false;

    /**
     * Optional. When it is set and reports idle, each poll waits a random extra time (see run).
     */
    public ApplicationIdleMonitor _applicationIdleMonitor = null;

    /**
     * @param baseInterval 基础间隔
     */
    public MainLooperMonitor(long baseInterval, Context context) {
        this._baseInterval = baseInterval;
        this.intervalTime = baseInterval;
        // printer is a field initializer, so it is already set when this constructor body runs.
        // Installing it replaces any Printer the main Looper had before.
        Looper.getMainLooper().setMessageLogging(printer);
    }

    public MainLooperMonitor(Context context) {
        this(DEFAULT_ANR_TIMEOUT, context);
    }

    public MainLooperMonitor setMainLooperListener(final MainLooperListener MainLooperListener) {
        if (MainLooperListener == null) {
            _mainLooperListener = DEFAULT_ANR_LISTENER;
        } else {
            _mainLooperListener = MainLooperListener;
        }
        return this;
    }

    public MainLooperMonitor setInterruptionListener(final InterruptionListener listener) {
        if (listener == null) {
            _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
        } else {
            _interruptionListener = listener;
        }
        return this;
    }

    public MainLooperMonitor setReportThreadNamePrefix(final String threadNamePrefix) {
        _namePrefix = threadNamePrefix == null ? "" : threadNamePrefix;
        return this;
    }

    /**
     * A null prefix is passed as is to onAppNotResponding.
     */
    public MainLooperMonitor setReportMainThreadOnly() {
        _namePrefix = null;
        return this;
    }

    public void setiSStopMonitor(boolean iSStopMonitor) {
        _isStopMonitor = iSStopMonitor;
    }

    @Override
    public void run() {
        setName("MainLooper_Monitor");
        samplingCal();
        // The loop ends on interrupt or when the shared WatchConfig turns the monitor off; that
        // flag is read again on every pass.
        while (!isInterrupted() && !MotuWatch.getInstance().getWatchConfig().closeMainLooperMonitor) {

            try {
                if (!_isStopMonitor) {
                    final long loopTimeStamp = _loopTimeStamp;
                    // abs turns a negative difference, caused by the wall clock moving back, into
                    // a positive one, which can then also reach the threshold.
                    final long diffTime = Math.abs(System.currentTimeMillis() - loopTimeStamp);
                    // Resetting to 0 before reporting stops the same message from being reported
                    // on the next pass. The printer sets a new stamp only at the next dispatch.
                    if (_loopTimeStamp > 0 && diffTime >= intervalTime) {
                        _loopTimeStamp = 0;
                        _mainLooperListener.onAppNotResponding(_namePrefix);
                    }

                    if (_applicationIdleMonitor != null && _applicationIdleMonitor.isIdleStatus()) {
                        // With intervalTime 5000, sleepTime is exactly 5000: 2500 is slept here
                        // and 2500 below, one cycle of 5000. With intervalTime 2000, the draw is
                        // from 2000 to 5000; if it is 3000, this sleeps 2000 here and 1000 below.
                        long sleepTime = intervalTime < 5000L ? getRandomNumber((int) intervalTime, 5000) : getRandomNumber(5000, (int) intervalTime);
                        if (sleepTime > intervalTime / 2) {
                            Thread.sleep(sleepTime - (intervalTime / 2));
                        }
                    }
                }
                // Runs whether or not monitoring is stopped, so the loop never spins without
                // sleeping.
                Thread.sleep(intervalTime / 2);
            } catch (final InterruptedException exception) {
                _interruptionListener.onInterrupted(exception);
                break;
            }
        }
        Log.w(WatchConfig.TAG, "stuck is close");
    }

    final Printer printer = new Printer() {
        @Override
        public void println(String log) {
            // These prefixes match the lines the Looper logs before and after each dispatched
            // message.
            if (log.startsWith(">>>>> Dispatching to")) {
                _loopTimeStamp = System.currentTimeMillis();
            } else if (log.startsWith("<<<<< Finished to")) {
                _loopTimeStamp = 0;
            }
        }
    };

    /**
     * Monitoring stays stopped unless sampling is closed or the build is marked beta. run() calls
     * this once at start, so both flags must be set before start().
     */
    public void samplingCal() {
        try {
            if (!_isCloseSampling) {
                if (!_isBetaVersion) {
                    _isStopMonitor = true;
                } else {
                    _isStopMonitor = false;
                }
            } else {
                _isStopMonitor = false;
            }
        } catch (Exception e) {
            Log.e(WatchConfig.TAG, "sampling cal err", e);
        }
    }

    private int getRandomNumber(int min, int max) {
        int n = 0;
        try {
            // Returns a value in min..max inclusive. Math.random() is below 1, so the floored
            // offset is at most max - min.
            n = (int) (Math.random() * (max - min + 1)) + min;
        } catch (Exception e) {
            Log.e(WatchConfig.TAG, "get random number err", e);
        }
        return n;
    }

}
