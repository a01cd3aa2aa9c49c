// Stand-in for the logging library's ConsoleLogger: writes to Android's log.
package com.logging.android.logger;

import android.util.Log;

public class ConsoleLogger implements Logger {
    private static final String TAG = "ConsoleLogger";

    @Override
    public void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    @Override
    public void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    @Override
    public void error(Throwable t, String msg) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
