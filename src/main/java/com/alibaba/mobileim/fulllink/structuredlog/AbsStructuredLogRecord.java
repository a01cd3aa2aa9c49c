package com.alibaba.mobileim.fulllink.structuredlog;

/**
 * One step of a full-link log: whose it is, the key and type of its log, and the record text.
 */
public abstract class AbsStructuredLogRecord {

    public abstract String getUserNick();

    public abstract String getRecord();

    public abstract String getKey();

    public abstract String getType();
}
