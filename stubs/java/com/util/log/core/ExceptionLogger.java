// Stand-in for the log utility's ExceptionLogger: writes a caught exception to Android's log.
package com.util.log.core;

import android.util.Log;

public class ExceptionLogger {

    public static void d(Throwable t, String msg) {
        Log.d("ExceptionLogger", String.valueOf(msg), t);
    }
}
