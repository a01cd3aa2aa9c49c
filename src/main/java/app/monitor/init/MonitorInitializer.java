/*
 * When the watch config's ignoreSystem flag is false, the constructor reads initSystemEnabled into
 * a local variable.
 */
package app.monitor.init;

import android.content.Context;

import app.monitor.WatchConfig;

public class MonitorInitializer {
    public MonitorInitializer(Context context, WatchConfig watchConfig) {
        if (!watchConfig.ignoreSystem) {
            boolean initEnabled = watchConfig.initSystemEnabled;
        }
    }
}
