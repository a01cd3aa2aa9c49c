package com.alibaba.mobileim.callback;

import com.alibaba.mobileim.config.ConfigCenter;
import com.alibaba.mobileim.config.ConfigEvent;
import com.alibaba.mobileim.config.IConfigSubscriber;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

/**
 * Hears the config "threadpool": its "threadCount" sets the number of threads of the kit's pool.
 * registerEvent subscribes it once.
 */
public class ThreadPoolSwitchCallBack implements IConfigSubscriber {

    private static final String CONFIG_NAME = "threadpool";
    private static boolean sRegistered;

    public static synchronized void registerEvent() {
        if (!sRegistered) {
            ConfigCenter.getInstance().register(new ThreadPoolSwitchCallBack(), CONFIG_NAME);
            sRegistered = true;
        }
    }

    public void onConfigChange(ConfigEvent event) {
        String count = event.changedConfigs != null ? event.changedConfigs.get("threadCount") : null;
        if (count != null) {
            try {
                WXThreadPoolMgr.intThreadCount(Integer.parseInt(count));
            } catch (NumberFormatException e) {
                // a count that is no number leaves the pool as it is
            }
        }
    }
}
