/*
 * Mutable monitor settings plus the shared log tag; reset is set by MainLooperMonitor whenever an
 * activity is destroyed.
 */
package app.monitor;

public class WatchConfig {

    public static String TAG = "MotuWatch";

    public boolean reset = false;

    public boolean enabled = true;

    public Long samplingInterval = 5000l;

    public boolean dumpEnabled = false;

    public boolean stackEnabled = false;

    public boolean ignoreSystem = false;

    public boolean initSystemEnabled = false;
}
