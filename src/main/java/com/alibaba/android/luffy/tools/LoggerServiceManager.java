/*
 * Answers ServiceProxy's requests by name: "common_logger" yields a CommonLogger implemented by
 * LogUtils.d, and any other name yields null.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;

import com.alibaba.android.proxy.CommonLogger;
import com.alibaba.android.proxy.ServiceProxy;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * The app's service proxy: its "common_logger" writes through LogUtils.
 */
public class LoggerServiceManager extends ServiceProxy {

    public LoggerServiceManager(Context context) {
        super(null);
        setApplicationContext(context);
    }

    @Override
    protected Object createService(String name) {
        if ("common_logger".equals(name)) {
            return (CommonLogger) LogUtils::d;
        }
        return null;
    }
}
