/*
 * Builds a Logger that writes to Android's log under the tag SWLocation, with debug lines gated by
 * SDKConfig.debug.
 */
package com.melvarex.x.location.common;

import android.util.Log;

import com.logging.android.logger.Logger;
import com.melvarex.x.location.core.SDKConfig;

/**
 * The SDK's log: Android's log under one tag; debug lines only while SDKConfig.debug is on.
 */
public class LogFactory {
    private static final String TAG = "SWLocation";

    public static Logger createLogger() {
        return new Logger() {
            @Override
            public void debug(String msg) {
                // The flag is read on every call, so toggling it affects loggers already made.
                if (SDKConfig.debug) {
                    // String.valueOf turns a null message into "null".
                    Log.d(TAG, String.valueOf(msg));
                }
            }

            @Override
            public void info(String msg) {
                Log.i(TAG, String.valueOf(msg));
            }

            @Override
            public void error(Throwable t, String msg) {
                Log.e(TAG, String.valueOf(msg), t);
            }
        };
    }
}
