// Stand-in for the Motu crash-report SDK's MotuCrashReporter: keeps the user nick that crash
// reports would carry; no crash report is uploaded here.
package com.alibaba.motu.crashreporter;

public class MotuCrashReporter {
    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();
    private volatile String userNick;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
