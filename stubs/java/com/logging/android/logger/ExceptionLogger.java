// Stand-in for the logging library's ExceptionLogger: a static front for the Logger set last.
// Messages with arguments are formatted with String.format.
package com.logging.android.logger;

public class ExceptionLogger {
    private static volatile Logger logger;

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static void debug(String msg, Object... args) {
        Logger current = logger;
        if (current != null) {
            current.debug(format(msg, args));
        }
    }

    public static void info(String msg, Object... args) {
        Logger current = logger;
        if (current != null) {
            current.info(format(msg, args));
        }
    }

    public static void error(Throwable t, String msg, Object... args) {
        Logger current = logger;
        if (current != null) {
            current.error(t, format(msg, args));
        }
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 || msg == null ? msg : String.format(msg, args);
    }
}
