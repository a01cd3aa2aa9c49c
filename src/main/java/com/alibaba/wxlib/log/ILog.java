/*
 * A sink interface for log lines. Each line carries a tag and a sub-tag, and flush writes out
 * anything the sink still holds.
 */
package com.alibaba.wxlib.log;

/**
 * A log sink of {@link LogHelper}.
 */
public interface ILog {

    void i(String tag, String subTag, String message);

    void d(String tag, String subTag, String message);

    void e(String tag, String subTag, String message);

    void w(String tag, String subTag, String message);

    /**
     * The priority is passed as an int, so callers choose the level instead of calling one of the
     * fixed methods.
     */
    void log(int priority, String tag, String subTag, String message);

    void flush();
}
