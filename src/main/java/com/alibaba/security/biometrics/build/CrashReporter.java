/*
 * Process-wide reporter: reportEvent and reportError build a Bundle carrying code, eventId and the
 * SDK version and pass it to send, which logs it and hands it to the auth callback's doRecord when
 * a context with a callback is set. init replaces the instance, so code still holding the old one
 * reports to the old context. The sensor collect interval and last collect time are stored here
 * for other code to read and update.
 */
package com.alibaba.security.biometrics.build;

import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.auth.FaceAuthConstants;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 埋点与异常上报：事件和异常整理成记录包，交给当前认证的回调 doRecord；没有认证上下文时只写日志。
 * 同时记着传感器数据的采集间隔。
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    private static CrashReporter instance;

    private AuthContext authContext;
    /** 传感器数据采集间隔（毫秒），不大于 0 时不采集 */
    private long collectInterval;
    private long lastCollectTime;

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /** 每次认证开始时重新建一个上报器，丢掉上次的上下文和采集时间 */
    public static synchronized void init() {
        instance = new CrashReporter();
    }

    public static String stackTraceToString(Throwable t, String separator) {
        // String.valueOf gives the class name and message, and each stack frame follows its own
        // separator.
        StringBuilder sb = new StringBuilder(String.valueOf(t));
        for (StackTraceElement element : t.getStackTrace()) {
            sb.append(separator).append(element);
        }
        // The cause is appended recursively after "Caused by: "; a cause that is the throwable
        // itself is not followed.
        if (t.getCause() != null && t.getCause() != t) {
            sb.append(separator).append("Caused by: ").append(stackTraceToString(t.getCause(), separator));
        }
        return sb.toString();
    }

    public void setAuthContext(AuthContext authContext) {
        this.authContext = authContext;
    }

    public void setSensorInterval(int interval) {
        this.collectInterval = interval;
    }

    public long getCollectInterval() {
        return collectInterval;
    }

    public long getLastCollectTime() {
        return lastCollectTime;
    }

    public void setLastCollectTime(long time) {
        this.lastCollectTime = time;
    }

    public void reportEvent(String eventId, Bundle data) {
        Bundle record = new Bundle();
        if (data != null) {
            // The caller's data goes in first, so the fixed keys below overwrite any same-named
            // keys it had; code and eventId both carry the event id.
            record.putAll(data);
        }
        record.putString("code", eventId);
        record.putString("eventId", eventId);
        record.putString("version", FaceAuthConstants.sdkVersion);
        send(record);
    }

    public void reportError(Throwable t) {
        if (t == null) {
            return;
        }
        Bundle record = new Bundle();
        // Every error uses the same fixed code in both keys; a null message becomes "null" and the
        // stack is joined with spaces onto one line.
        record.putString("code", "10099");
        record.putString("eventId", "10099");
        record.putString("version", FaceAuthConstants.sdkVersion);
        record.putString("msg", String.valueOf(t.getMessage()));
        record.putString("stack", stackTraceToString(t, " "));
        send(record);
    }

    private void send(Bundle record) {
        LogUtil.debug(TAG, "[record] " + record);
        // The field is read once into a local so the check and the call use the same context even
        // if setAuthContext runs in between.
        AuthContext context = authContext;
        if (context != null && context.getAuthCallback() != null) {
            context.getAuthCallback().doRecord(record);
        }
    }
}
