// Stand-in for Taobao's TLog SDK (com.taobao.tao.log.TLog), the file log the IM kit writes to:
// lines go to android.util.Log while the switch is on.
package com.taobao.tao.log;

import android.util.Log;

public class TLog {

    private static boolean sOn;

    public static void setLogSwitcher(boolean on) {
        sOn = on;
    }

    private static void log(int priority, String module, String tag, String msg) {
        if (sOn) {
            Log.println(priority, module + tag, msg);
        }
    }

    public static void logv(String module, String tag, String msg) {
        log(Log.VERBOSE, module, tag, msg);
    }

    public static void logd(String module, String tag, String msg) {
        log(Log.DEBUG, module, tag, msg);
    }

    public static void logi(String module, String tag, String msg) {
        log(Log.INFO, module, tag, msg);
    }

    public static void logw(String module, String tag, String msg) {
        log(Log.WARN, module, tag, msg);
    }

    public static void loge(String module, String tag, String msg) {
        log(Log.ERROR, module, tag, msg);
    }
}
