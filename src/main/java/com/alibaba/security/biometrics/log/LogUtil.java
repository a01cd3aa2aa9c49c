/*
 * Static logging helper that sends messages to android.util.Log and can also append them to a text
 * file. Each call first checks enabled. It then checks that logLevel is at or below the method's
 * own level, from debug 0 to fatal 4, and that the payload is not null. With writeToFile set, it
 * passes the text to writeLogFile. writeLogFile creates logFile once under a fixed sdcard
 * directory, then appends a timestamp and the message on each call. d, e(String), i(String) and w
 * store their argument in lastMessage before any filtering.
 */
package com.alibaba.security.biometrics.log;

import android.util.Log;

import com.alibaba.security.biometrics.face.auth.image.AssetFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出工具
 */
public class LogUtil {

    public static boolean enabled = true;


    // 低于此级别的日志不输出
    public static int logLevel = 0;

    public static int debugLevel = 0;

    public static int infoLevel = 1;

    public static int warnLevel = 2;

    public static int errorLevel = 3;

    public static int fatalLevel = 4;

    public static String tag = "LogUtil";

    public static boolean writeToFile = false;

    public static File logFile;

    /**
     * Holds the last string passed to d, e(String), i(String) or w, even when that call printed
     * nothing.
     */
    public static String lastMessage;

    public static void d(String info) {
        // Set before the enabled check, so a null or filtered message is still recorded.
        lastMessage = info;

        if (enabled) {
            if (logLevel <= debugLevel && info != null) {
                Log.d(tag, info);
                if (writeToFile) {
                    writeLogFile(info);
                }
            }
        }
    }

    /**
     * Uses the tab argument as the tag and leaves lastMessage unchanged.
     */
    public static void debug(String tab, String info) {
        if (enabled) {
            if (logLevel <= debugLevel && info != null) {
                Log.d(tab, info);
                if (writeToFile) {
                    writeLogFile(info);
                }
            }
        }

    }

    public static void e(Exception e) {
        if (enabled) {
            if (logLevel <= errorLevel && e != null) {
                // Logs at info priority under the shared tag, even though the filter uses
                // errorLevel. With writeToFile set, it writes the message and the full stack
                // trace.
                Log.i(tag, e.getMessage(), e);
                if (writeToFile) {
                    writeLogFile(e.getMessage());
                    writeLogFile(getStack(e));
                }
            }
        }

    }

    public static void e(String info) {
        lastMessage = info;
        if (enabled) {
            if (logLevel <= errorLevel && info != null) {
                Log.e(tag, info);
                if (writeToFile) {
                    writeLogFile(info);
                }
            }
        }
    }

    public static void e(String tab, Exception e) {
        if (enabled) {
            if (logLevel <= errorLevel && e != null) {
                Log.i(tag, e.getMessage(), e);
                if (writeToFile) {
                    writeLogFile(e.getMessage());
                    writeLogFile(getStack(e));
                }
            }
        }
    }

    /**
     * Needs both tab and t to be non-null. It logs at error priority under tab and writes only the
     * message to the file, with no stack trace.
     */
    public static void error(String tab, Throwable t) {
        if (enabled) {
            if (logLevel <= errorLevel && tab != null && t != null) {
                Log.e(tab, t.getMessage(), t);
                if (writeToFile) {
                    writeLogFile(t.getMessage());
                }
            }
        }
    }

    /**
     * Returns "" for null. Otherwise it joins the message and each stack frame, each followed by a
     * space: a message "x" with frames f1 and f2 gives "x f1 f2 ".
     */
    public static String getStack(Throwable e) {
        if (e == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A null message is added as the text "null".
        sb.append(e.getMessage()).append(" ");
        if (e.getStackTrace() != null) {
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                sb.append(element).append(" ");
            }
        }
        return sb.toString();
    }

    public static void i(Exception e) {
        if (enabled) {
            if (logLevel <= infoLevel && e != null) {
                Log.i(tag, e.getMessage(), e);
                if (writeToFile) {
                    writeLogFile(e.getMessage());
                    writeLogFile(getStack(e));
                }
            }
        }
    }

    public static void i(String info) {
        lastMessage = info;
        if (enabled) {
            if (logLevel <= infoLevel && info != null) {
                Log.i(tag, info);
                if (writeToFile) {
                    writeLogFile(info);
                }
            }
        }
    }

    public static void i(String tab, Exception e) {
        if (enabled) {
            if (logLevel <= infoLevel && e != null) {
                Log.i(tag, e.getMessage(), e);
                if (writeToFile) {
                    writeLogFile(e.getMessage());
                    writeLogFile(getStack(e));
                }
            }
        }
    }

    public static void w(String info) {
        lastMessage = info;
        if (enabled) {
            if (logLevel <= warnLevel && info != null) {
                Log.w(tag, info);
                if (writeToFile) {
                    writeLogFile(info);
                }
            }
        }
    }


    /**
     * Formats the current time as yyyyMMdd_HHmmss with a new formatter on each call.
     */
    public static void writeLogFile(String info) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = df.format(new Date());
        // The file name takes the time of the first write only. Later calls append to that same
        // file.
        if (logFile == null) {
            logFile = new File("/sdcard/livenessResult/" + time + "_logutil.txt");
        }
        // Each call makes two appends, first the timestamp and then the message.
        AssetFileUtil.writeFile(logFile, time, true);
        AssetFileUtil.writeFile(logFile, info, true);
    }
}
