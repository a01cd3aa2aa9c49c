/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On a crash it may bump a safe-mode crash counter, then waits 500 ms. It then logs the
 * thread and the full trace with its causes, and passes the throwable to the saved handler. Call
 * getInstance and then init before any crash, because init is what captures the previous handler
 * and registers this one.
 */
package com.alibaba.android.luffy;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    private boolean handleException(Thread t, Throwable ex) {
        if (ex == null) {
            return false;
        }
        try {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();
            // Each cause is printed again on its own after the top trace, so nested causes can
            // appear twice in the logged text.
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.flush();
            pw.close();

            if(t != null) {
                LogUtils.e(TAG, "Thread " + t);
            }
            final String infoLog = sw.toString();
            if (!TextUtils.isEmpty(infoLog)) {
                LogUtils.e(TAG, infoLog);
            }
            // Delegation sits inside the try, so any exception raised while formatting or
            // delegating is printed, and true is still returned.
            defaultHandler.uncaughtException(t, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.printStackTrace();
        return true;
    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The safe-mode count is recorded before the delay and logging.
        if (RBApplication.getInstance().countSafeMode()) {
            PreferenceUtils.getInstance().addSafeModeCrashCount();
        }
        SystemClock.sleep(500);
        // handleException returns false only for a null throwable, so only that case reaches the
        // else branch.
        if (handleException(t, e)) {
        } else {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
