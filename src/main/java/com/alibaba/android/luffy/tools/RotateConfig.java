/*
 * Keeps one process-wide OrientationEventListener that maps the sensor angle to portrait or one of
 * the two landscapes and requests that orientation on the activity passed to start. Each start
 * first detaches any earlier listener through stop, then attaches a new one only while rotation is
 * enabled. isRunning reports whether a listener is held, and the listener keeps its activity until
 * stop.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Screen rotation by the device sensor for the activity that started it. Rotation follows the
 * sensor only after setRotateEnabled(true); start and stop attach and detach the listener.
 */
public class RotateConfig {
    private static RotateConfig sInstance;
    private boolean mRotateEnabled;
    private OrientationEventListener mListener;

    private RotateConfig() {
    }

    public static synchronized RotateConfig getInstance() {
        if (sInstance == null) {
            sInstance = new RotateConfig();
        }
        return sInstance;
    }

    public void setRotateEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRunning() {
        return mListener != null;
    }

    public void start(final Activity activity) {
        // stop ignores its argument, so this call only drops the listener of whichever activity
        // started last.
        stop(activity);
        if (!mRotateEnabled) {
            return;
        }
        mListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // An unknown angle leaves the requested orientation as it is.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int requested;
                // Angles 46–135 give reverse landscape and 226–315 give landscape; 0–45, 136–225
                // and 316–359 all fall to portrait, so an upside-down device also maps to
                // portrait.
                if (orientation > 45 && orientation <= 135) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (orientation > 225 && orientation <= 315) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                // The request is made only on a change, so the same orientation is not requested
                // again for every sensor event.
                if (activity.getRequestedOrientation() != requested) {
                    activity.setRequestedOrientation(requested);
                }
            }
        };
        // Without a usable sensor the listener is kept but never enabled, so isRunning still
        // reports true.
        if (mListener.canDetectOrientation()) {
            mListener.enable();
        }
    }

    public void stop(Activity activity) {
        if (mListener != null) {
            mListener.disable();
            mListener = null;
        }
    }
}
