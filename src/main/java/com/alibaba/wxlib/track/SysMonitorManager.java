package com.alibaba.wxlib.track;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Watches the process for the IM kit's monitoring; started once by the push service.
 */
public class SysMonitorManager {

    private static final SysMonitorManager INSTANCE = new SysMonitorManager();

    private volatile boolean mInited;

    public static SysMonitorManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (mInited) {
            return;
        }
        mInited = true;
        WxLog.d("SysMonitorManager", "init");
    }
}
