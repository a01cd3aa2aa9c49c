/*
 * Routes an error tag and message to LogUtils.LOG_WXIM_E through a one-line private wrapper
 * method.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class LogHelper {
    private void logWximError(String tag, String msg) {
        LogUtils.LOG_WXIM_E(tag, msg);
    }

}
