/*
 * Keeps one process-wide manager that loads the AmpSdk plugin core factory by the class name
 * PluginNameEnum supplies, through the inherited createInstance, the first time getPluginFactory
 * is called.
 */
package com.alibaba.mobileim.xplugin.ampsdk;

import com.alibaba.mobileim.xplugin.ampsdk.interfacex.IXAmpSdkPluginCoreFactory;
import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

public class AmpSdkPluginCoreFactoryMgr extends ClsInstanceCreator {

    private volatile IXAmpSdkPluginCoreFactory mPluginFactory;

    private boolean inited;

    private static AmpSdkPluginCoreFactoryMgr instance = new AmpSdkPluginCoreFactoryMgr();

    public static AmpSdkPluginCoreFactoryMgr getInstance() {
        return instance;
    }

    public IXAmpSdkPluginCoreFactory getPluginFactory() {
        if (mPluginFactory == null && !inited) {
            synchronized (AmpSdkPluginCoreFactoryMgr.class) {
                if (mPluginFactory == null && !inited) {
                    mPluginFactory = (IXAmpSdkPluginCoreFactory) createInstance(PluginNameEnum.AmpSdkPluginCoreFactory.getClsName());
                }
                // Set even when createInstance gave null, so the lookup is tried only once and
                // every later call returns that same result, null included.
                inited = true;
            }
        }
        return mPluginFactory;
    }


}
