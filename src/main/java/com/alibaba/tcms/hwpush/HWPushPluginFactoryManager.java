/*
 * Loads the optional vendor module's factory by reflection once and caches the outcome, null
 * included, in a shared instance.
 */
package com.alibaba.tcms.hwpush;

import com.alibaba.tcms.hwpush.interfacex.IHuaweiPushPluginFactory;

/**
 * Finds the Huawei push module's factory (com.alibaba.tcms.hwpush.HWPushPluginFactory) when the app ships the module; null when it doesn't.
 */
public class HWPushPluginFactoryManager {

    private static final String FACTORY_CLASS = "com.alibaba.tcms.hwpush.HWPushPluginFactory";

    private static final HWPushPluginFactoryManager instance = new HWPushPluginFactoryManager();

    private IHuaweiPushPluginFactory factory;
    private boolean looked;

    public static HWPushPluginFactoryManager getInstance() {
        return instance;
    }

    public synchronized IHuaweiPushPluginFactory getPluginFactory() {
        if (!looked) {
            // Set before the attempt, so a failed lookup is never retried and later calls return
            // the cached null.
            looked = true;
            try {
                // Needs a public no-argument constructor; a missing class, failed load or wrong
                // type all end in null.
                factory = (IHuaweiPushPluginFactory) Class.forName(FACTORY_CLASS).newInstance();
            } catch (Throwable e) {
                factory = null;
            }
        }
        return factory;
    }
}
