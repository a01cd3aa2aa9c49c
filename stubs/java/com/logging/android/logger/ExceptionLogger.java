// Stand-in for the logging library's ExceptionLogger: a static front for the Logger set last.
package com.logging.android.logger;

public class ExceptionLogger {
    private static volatile Logger logger;

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static void debug(String msg) {
        Logger current = logger;
        if (current != null) {
            current.debug(msg);
        }
    }

    public static void info(String msg) {
        Logger current = logger;
        if (current != null) {
            current.info(msg);
        }
    }

    public static void error(Throwable t, String msg) {
        Logger current = logger;
        if (current != null) {
            current.error(t, msg);
        }
    }
}
