/*
 * Forwards enable, start and stop to the RotateConfig singleton and keeps the last activity it was
 * given, which isLandscape reads from its current configuration.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Sensor rotation for one activity at a time, through the shared RotateConfig.
 */
public class ScreenRotateUtil {
    private static ScreenRotateUtil instance;
    private Activity activity;

    private ScreenRotateUtil() {
    }

    public static synchronized ScreenRotateUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenRotateUtil();
        }
        // Each call replaces the stored activity, so the single instance answers for whichever
        // activity asked last.
        instance.activity = activity;
        return instance;
    }

    public void setRotateEnabled(boolean enabled) {
        RotateConfig.getInstance().setRotateEnabled(enabled);
    }

    public void start(Activity activity) {
        this.activity = activity;
        RotateConfig.getInstance().start(activity);
    }

    public void stop() {
        RotateConfig.getInstance().stop(activity);
    }

    public boolean isLandscape() {
        // Reads the applied configuration rather than the sensor; false when no activity is
        // stored.
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
