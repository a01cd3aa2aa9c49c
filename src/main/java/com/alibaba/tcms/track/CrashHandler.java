package com.alibaba.tcms.track;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.util.SysUtil;

/**
 * Records an uncaught exception of the push service's process (time and stack, which
 * DumpCenter prints as "LastCrashTime"/"LastCrashInfo"), then hands it on to the former handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return instance;
    }

    public synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            PersistManager.getInstance().putString(SysUtil.sApp, "LastCrashTime", String.valueOf(System.currentTimeMillis()));
            PersistManager.getInstance().putString(SysUtil.sApp, "LastCrashInfo", android.util.Log.getStackTraceString(ex));
            WxLog.e("CrashHandler", "uncaught in " + thread.getName(), ex);
        } catch (Throwable ignored) {
            // the crash is handed on below whatever happens here
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
