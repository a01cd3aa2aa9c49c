// Stand-in for the IM kit's native log writer (WLog over the marsxlog library): the native library
// is not shipped, so WLogWrapper never opens it; this class writes the lines to android.util.Log.
package com.alibaba.wxlib.log.wlog;

import android.util.Log;

public class WLog implements WLogWrapper.LogImp {

    private static int sLevel = WLogWrapper.LEVEL_NONE;

    /**
     * Only the level is kept; the marsxlog appender writes log files under logDir, but no file is
     * written here.
     */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String prefix, String pubKey) {
        sLevel = level;
    }

    /**
     * Ignored: whether a line reaches android.util.Log depends only on the level.
     */
    public static void setConsoleLogOpen(boolean open) {
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    @Override
    public void logV(String caller, String fileName, String wlogTag, int wlogLevel, int pid, long tid, long maintid, String msg) {
        if (sLevel <= WLogWrapper.LEVEL_VERBOSE) {
            Log.v(caller, msg);
        }
    }

    @Override
    public void logI(String caller, String fileName, String wlogTag, int wlogLevel, int pid, long tid, long maintid, String msg) {
        if (sLevel <= WLogWrapper.LEVEL_INFO) {
            Log.i(caller, msg);
        }
    }

    @Override
    public void logD(String caller, String fileName, String wlogTag, int wlogLevel, int pid, long tid, long maintid, String msg) {
        if (sLevel <= WLogWrapper.LEVEL_DEBUG) {
            Log.d(caller, msg);
        }
    }

    @Override
    public void logW(String caller, String fileName, String wlogTag, int wlogLevel, int pid, long tid, long maintid, String msg) {
        if (sLevel <= WLogWrapper.LEVEL_WARNING) {
            Log.w(caller, msg);
        }
    }

    @Override
    public void logE(String caller, String fileName, String wlogTag, int wlogLevel, int pid, long tid, long maintid, String msg) {
        if (sLevel <= WLogWrapper.LEVEL_ERROR) {
            Log.e(caller, msg);
        }
    }

    @Override
    public void logF(String caller, String fileName, String wlogTag, int wlogLevel, int pid, long tid, long maintid, String msg) {
        if (sLevel <= WLogWrapper.LEVEL_FATAL) {
            Log.wtf(caller, msg);
        }
    }

    @Override
    public int getLogLevel() {
        return sLevel;
    }

    @Override
    public void appenderFlush(boolean sync) {
    }

    @Override
    public void appenderClose() {
    }
}
