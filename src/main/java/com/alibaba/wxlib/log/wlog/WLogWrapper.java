/*
 * Routes the app's log calls to a pluggable LogImp backend. The constructor installs the
 * native-backed WLog as that backend when its libraries load. The instance methods i, d, w and e
 * build a tag from the mark and module mark. The static overloads format the message with
 * String.format when arguments are given. log() maps Android priority codes onto the instance
 * methods, but only when SysUtil enables file logging. Every path reads the shared static logImp
 * and does nothing while it is null, and each call passes along the process id and the ids of the
 * current and main threads.
 */
package com.alibaba.wxlib.log.wlog;

import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wxlib.log.ILog;
import com.alibaba.wxlib.util.SysUtil;

public class WLogWrapper implements ILog {
    
    /**
     * Ordered severities from 0 (verbose) to 6 (none); setLevel can pass these values on to
     * WLog.setLogLevel.
     */
    public static final int LEVEL_VERBOSE = 0;

    public static final int LEVEL_DEBUG = 1;

    public static final int LEVEL_INFO = 2;

    public static final int LEVEL_WARNING = 3;

    public static final int LEVEL_ERROR = 4;

    public static final int LEVEL_FATAL = 5;

    public static final int LEVEL_NONE = 6;

    private static final String TAG = "wlog";

    /**
     * Threshold stored by setLevel, starting at LEVEL_NONE; getLogLevel does not read it and asks
     * the current backend instead.
     */
    private static int level = LEVEL_NONE;

    private static LogImp debugLog = new LogImp() {
        
        public int getLogLevel() {
            return level;
        }
        
        @Override
        public void logW(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg) {
            if (level <= LEVEL_WARNING) {
                Log.w(caller, msg);
            }
        }
        
        @Override
        public void logV(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg) {
            if (level <= LEVEL_VERBOSE) {
                Log.v(caller, msg);
            }
        }
        
        @Override
        public void logI(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg) {
            if (level <= LEVEL_INFO) {
                Log.i(caller, msg);
            }
        }
        
        @Override
        public void logE(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg) {
            if (level <= LEVEL_ERROR) {
                Log.e(caller, msg);
            }
        }
        
        @Override
        public void logD(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg) {
            if (level <= LEVEL_DEBUG) {
                Log.d(caller, msg);
            }
        }
        
        @Override
        public void logF(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg) {
            if (level <= LEVEL_FATAL) {
                Log.e(caller, msg);
            }
        }
        
        @Override
        public void appenderFlush(boolean sync) {
        }
        
        @Override
        public void appenderClose() {
        }
    };
    
    /**
     * Backend shared by every instance and static method. It is null until the constructor loads
     * the native libraries or setLogImp is called, and each logging path checks it first.
     */
    private static LogImp logImp ;
    
    /**
     * Backend contract with one method per severity. Each takes a caller tag, file name, wlog tag,
     * level, process id, thread id, main thread id and message; the interface also covers the
     * level query and appender flush and close.
     */
    public static interface LogImp {
        public void logV(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg);
        
        public void logI(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg);
        
        public void logD(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg);
        
        public void logW(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg);
        
        public void logE(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg);
        
        public void logF(String caller, String fileName, String wlogTag, int wlogLevel,
                int pid, long tid, long maintid, String msg);
        
        public int getLogLevel();
        
        public void appenderFlush(boolean sync);
        
        public void appenderClose();
    }
    
    /**
     * Both libraries must load for the native backend to be installed; any Throwable, such as
     * UnsatisfiedLinkError, leaves logImp as it was.
     */
    public WLogWrapper() {
        boolean isLoadWlogLib = true;
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("marsxlog");
        } catch (Throwable e) {
            isLoadWlogLib = false;
        }
        if (isLoadWlogLib) {
            String localProcessName = SysUtil.getCurProcessName(SysUtil.sApp);
            // The log name is the SysUtil log path plus the process name. Colons become
            // underscores, so a process named "app:push" gives "app_push". The directory passed
            // under getFilesDir keeps the raw process name.
            String logName = SysUtil.getLogPath() + localProcessName;
            logName = logName.replaceAll(":", "_");
            WLog.appenderOpen(1, 0,
                    SysUtil.getApplication().getFilesDir() + "/wlog/" + localProcessName, logName, "wLog",
                    "a0a3e50254ff04eb1af86620258359349b615e8fd013b676dba73c6e7b461be16df575c8cb4c13d0b4a5ad6c4e0af5312c3832698157c1dcdba3c010cae54dda");
            WLog.setConsoleLogOpen(false);
            // Installs the new WLog as the shared backend, replacing any earlier one for all
            // callers.
            setLogImp(new WLog());
        }
    }

    /**
     * A non-empty mark is joined to the module mark with an ampersand, so mark "chat" with module
     * mark "ui" gives the tag "chat&ui". A null or empty mark gives "ui" alone, and a null message
     * becomes an empty string before reaching the backend.
     */
    @Override
    public void i(String _module_mark, String mark, String msg) {
        if (logImp != null) {
            if (msg == null) {
                msg = "";
            }
            if (!TextUtils.isEmpty(mark)) {
                // The two empty strings and the 0 fill the file name, wlog tag and wlog level
                // slots; only the tag, the ids and the message carry data.
                logImp.logI(mark + "&" + _module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            } else {
                logImp.logI(_module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            }
        }
    }
    
    /**
     * Same tag and null-message handling as i, sent to the backend at debug level.
     */
    @Override
    public void d(String _module_mark, String mark, String msg) {
        if (logImp != null) {
            if (msg == null) {
                msg = "";
            }
            if (!TextUtils.isEmpty(mark)) {
                logImp.logD(mark + "&" + _module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            } else {
                logImp.logD(_module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            }
        }
    }
    
    /**
     * Same tag and null-message handling as i, sent to the backend at warning level.
     */
    @Override
    public void w(String _module_mark, String mark, String msg) {
        if (logImp != null) {
            if (msg == null) {
                msg = "";
            }
            if (!TextUtils.isEmpty(mark)) {
                logImp.logW(mark + "&" + _module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            } else {
                logImp.logW(_module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            }
        }
    }
    
    /**
     * Same tag and null-message handling as i, sent to the backend at error level.
     */
    @Override
    public void e(String _module_mark, String mark, String msg) {
        if (logImp != null) {
            if (msg == null) {
                msg = "";
            }
            if (!TextUtils.isEmpty(mark)) {
                logImp.logE(mark + "&" + _module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            } else {
                logImp.logE(_module_mark, "", "", 0, Process.myPid(), Thread.currentThread().getId(), 
                        Looper.getMainLooper().getThread().getId(), msg);
            }
        } 
    }

    /**
     * Forwards only Android's DEBUG, INFO, WARN and ERROR priorities; VERBOSE, ASSERT and any
     * other value are dropped. Nothing is forwarded while SysUtil.sEnableLogToFile is false. tag
     * becomes the module mark and module_tag becomes the mark, so log(Log.INFO, "ui", "chat", m)
     * produces the tag "chat&ui".
     */
    @Override
    public void log(int level, String tag, String module_tag, String msg) {
        if (SysUtil.sEnableLogToFile) {
            switch (level) {
            case Log.DEBUG:
                d(tag, module_tag, msg);
                break;
            case Log.INFO:
                i(tag, module_tag, msg);
                break;
            case Log.WARN:
                w(tag, module_tag, msg);
                break;
            case Log.ERROR:
                e(tag, module_tag, msg);
                break;
            }
        }
    }

    /**
     * Asks the backend for a flush with sync set to false; the static appenderFlush lets the
     * caller choose the flag.
     */
    @Override
    public void flush() {
        if (logImp != null) {
            logImp.appenderFlush(false);
        }
    }
    
    /**
     * Replaces the backend for all callers; passing null turns every logging path into a no-op.
     */
    public static void setLogImp(LogImp _logImp) {
        logImp = _logImp;
    }
    
    public static LogImp getImpl() {
        return logImp;
    }
    
    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }
    
    public static void appenderFlush(boolean sync) {
        if (logImp != null) {
            logImp.appenderFlush(sync);
        }
    }
    

    /**
     * Reports the backend's own level rather than the level field; with no backend it returns
     * LEVEL_NONE (6).
     */
    public static int getLogLevel() {
        return logImp != null ? logImp.getLogLevel() : LEVEL_NONE;
    }

    /**
     * Always stores the new threshold and records the change at warning level under the tag
     * "wlog". The value is also pushed to WLog.setLogLevel only when setWLogLevel is true.
     */
    public static void setLevel(int logLevel, boolean setWLogLevel) {
        level = logLevel;
        Log.w(TAG, "new log level: " + logLevel);
        if (setWLogLevel) {
            WLog.setLogLevel(logLevel);
        }
    }
    
    /**
     * The two-argument forms pass a null array so the message skips String.format; a literal such
     * as "100%" is therefore logged as written instead of reaching the formatter.
     */
    public static void f(String module_tag, String log) {
        f(module_tag, log, (Object[]) null);
    }
    
    public static void e(String module_tag, String log) {
        e(module_tag, log, (Object[]) null);
    }

    public static void w(String module_tag, String log) {
        w(module_tag, log, (Object[]) null);
    }
    
    public static void i(String module_tag, String log) {
        i(module_tag, log, (Object[]) null);
    }
    
    public static void d(String module_tag, String log) {
        d(module_tag, log, (Object[]) null);
    }

    public static void v(String module_tag, String log) {
        v(module_tag, log, (Object[]) null);
    }

    /**
     * With arguments, the message comes from String.format, so f("net", "code=%d", 404) logs
     * "code=404". A malformed pattern or mismatched argument makes String.format throw to the
     * caller. Unlike the other static levels, a null message is passed on as null here.
     */
    public static void f(String module_tag, String log, Object... objs) {
        if (logImp != null) {
            String logString = null;
            if (objs == null) {
                logString = log;
            } else {
                logString = String.format(log, objs);
            }

            logImp.logF(module_tag, "", "", 0, Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper()
                            .getThread().getId(), logString);
        }
    }

    /**
     * Same formatting as f, after which a null message (a null log with no arguments) is replaced
     * by an empty string; w, i, d and v follow the same steps.
     */
    public static void e(String module_tag, String log, Object... objs) {
        if (logImp != null) {
            String logString = null;
            if (objs == null) {
                logString = log;
            } else {
                logString = String.format(log, objs);
            }
            logString = logString == null ? "" : logString;

            logImp.logE(module_tag, "", "", 0, Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper()
                            .getThread().getId(), logString);
        }
    }

    public static void w(String module_tag, String log, Object... objs) {
        if (logImp != null) {
            String logString = null;
            if (objs == null) {
                logString = log;
            } else {
                logString = String.format(log, objs);
            }
            logString = logString == null ? "" : logString;

            logImp.logW(module_tag, "", "", 0, Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper()
                            .getThread().getId(), logString);
        }
    }

    public static void i(String module_tag, String log, Object... objs) {
        if (logImp != null) {
            String logString = null;
            if (objs == null) {
                logString = log;
            } else {
                logString = String.format(log, objs);
            }
            logString = logString == null ? "" : logString;

            logImp.logI(module_tag, "", "", 0, Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper()
                            .getThread().getId(), logString);
        }
    }

    public static void d(String module_tag, String log, Object... objs) {
        if (logImp != null) {
            String logString = null;
            if (objs == null) {
                logString = log;
            } else {
                logString = String.format(log, objs);
            }
            logString = logString == null ? "" : logString;

            logImp.logD(module_tag, "", "", 0, Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper()
                            .getThread().getId(), logString);
        }
    }

    /**
     * Verbose messages take the same path and reach the backend through logV.
     */
    public static void v(String module_tag, String log, Object... objs) {
        if (logImp != null) {
            String logString = null;
            if (objs == null) {
                logString = log;
            } else {
                logString = String.format(log, objs);
            }
            logString = logString == null ? "" : logString;

            logImp.logV(module_tag, "", "", 0, Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper()
                            .getThread().getId(), logString);
        }
    }

}
