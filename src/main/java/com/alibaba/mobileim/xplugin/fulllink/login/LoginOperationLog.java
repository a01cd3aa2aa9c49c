/*
 * Describes the log that a login sequence opens: it carries the nick, timestamp and a key built
 * from the caller's key, and each LoginOperationLogRecord for the same nick joins it through a key
 * of matching form.
 */
package com.alibaba.mobileim.xplugin.fulllink.login;

import com.alibaba.mobileim.fulllink.structuredlog.AbsStructuredLog;
import com.alibaba.wxlib.util.ApplicationBuildInfo;

/**
 * 登录全链路打点日志
 */
public class LoginOperationLog extends AbsStructuredLog {

    public static final String APP_KEY = "loginappkey";

    public static final String TYPE = "open_qap";

    private final String userNick;
    private final String key;
    private final String extra;
    private final long timestamp;

    public LoginOperationLog(String userNick, String key, String extra, long time) {
        this.userNick = userNick;
        this.key = key;
        this.extra = extra;
        this.timestamp = time;
    }

    @Override
    public String getUserNick() {
        return userNick;
    }

    @Override
    public String getKey() {
        // Example: nick "alice" and key "alice_42_Chat" give "alice|loginappkey|alice_42_Chat".
        return userNick + "|" + APP_KEY + "|" + key;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public long getTimeStamp() {
        return timestamp;
    }

    @Override
    public String getAppVersion() {
        // Read at each call rather than stored with the log.
        return ApplicationBuildInfo.getAppVersionName();
    }

}
