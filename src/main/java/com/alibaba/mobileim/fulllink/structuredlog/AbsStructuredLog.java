package com.alibaba.mobileim.fulllink.structuredlog;

/**
 * One full-link log (a chain of operations, e.g. a login): whose it is, its key and type, extra
 * data, when it began and the app's version. Its records carry the same key.
 */
public abstract class AbsStructuredLog {

    public abstract String getUserNick();

    public abstract String getKey();

    public abstract String getType();

    public abstract String getExtra();

    public abstract long getTimeStamp();

    public abstract String getAppVersion();
}
