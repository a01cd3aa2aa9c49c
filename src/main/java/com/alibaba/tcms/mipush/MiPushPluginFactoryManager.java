/*
 * Loads the optional vendor module's factory by reflection once and caches the outcome, null
 * included, in a shared instance.
 */
package com.alibaba.tcms.mipush;

import com.alibaba.tcms.mipush.interfacex.IMiPushPluginFactory;

/**
 * Finds the Xiaomi push module's factory (com.alibaba.tcms.mipush.MiPushPluginFactory) when the app ships the module; null when it doesn't.
 */
public class MiPushPluginFactoryManager {

    private static final String FACTORY_CLASS = "com.alibaba.tcms.mipush.MiPushPluginFactory";

    private static final MiPushPluginFactoryManager instance = new MiPushPluginFactoryManager();

    private IMiPushPluginFactory factory;
    private boolean looked;

    public static MiPushPluginFactoryManager getInstance() {
        return instance;
    }

    public synchronized IMiPushPluginFactory getPluginFactory() {
        if (!looked) {
            // Set first, so a failed lookup is not retried and later calls get the cached null.
            looked = true;
            try {
                // Needs a public no-argument constructor; a missing class, failed load or wrong
                // type all give null.
                factory = (IMiPushPluginFactory) Class.forName(FACTORY_CLASS).newInstance();
            } catch (Throwable e) {
                factory = null;
            }
        }
        return factory;
    }
}
