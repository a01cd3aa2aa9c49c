/*
 * One step recorded inside a login log; getKey and getType use the same format as
 * LoginOperationLog so records attach to it.
 */
package com.alibaba.mobileim.xplugin.fulllink.login;

import com.alibaba.mobileim.fulllink.structuredlog.AbsStructuredLogRecord;

public class LoginOperationLogRecord extends AbsStructuredLogRecord {

    private final String userNick;
    private final String key;
    private final String record;

    public LoginOperationLogRecord(String userNick, String key, String record) {
        this.userNick = userNick;
        this.key = key;
        this.record = record;
    }

    @Override
    public String getUserNick() {
        return userNick;
    }

    @Override
    public String getRecord() {
        return record;
    }

    @Override
    public String getKey() {
        // Must match LoginOperationLog.getKey exactly, or the record lands under a different log.
        return userNick + "|" + LoginOperationLog.APP_KEY + "|" + key;
    }

    @Override
    public String getType() {
        return LoginOperationLog.TYPE;
    }
}
