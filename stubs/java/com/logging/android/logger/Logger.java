// Stand-in for the logging library's Logger: where ExceptionLogger writes.
package com.logging.android.logger;

public interface Logger {
    void debug(String msg);

    void info(String msg);

    void error(Throwable t, String msg);
}
