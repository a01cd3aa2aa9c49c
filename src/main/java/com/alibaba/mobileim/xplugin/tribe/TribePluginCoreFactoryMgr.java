/*
 * Builds the tribe plugin's core-side factory on first use, from the class name that
 * PluginNameEnum gives to ClsInstanceCreator's createInstance, and hands it out through one shared
 * manager. Creation sits inside a lock on the class and is tried at most once.
 */
package com.alibaba.mobileim.xplugin.tribe;

import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginCoreFactory;
import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

public class TribePluginCoreFactoryMgr extends ClsInstanceCreator {

    private volatile IXTribePluginCoreFactory mPluginFactory;

    private boolean inited;

    private static TribePluginCoreFactoryMgr instance = new TribePluginCoreFactoryMgr();

    public static TribePluginCoreFactoryMgr getInstance() {
        return instance;
    }

    public IXTribePluginCoreFactory getPluginFactory() {
        if (mPluginFactory == null && !inited) {
            synchronized (TribePluginCoreFactoryMgr.class) {
                if (mPluginFactory == null && !inited) {
                    mPluginFactory = (IXTribePluginCoreFactory) createInstance(PluginNameEnum.TribePluginCoreFactory.getClsName());
                }
                // This is set even when createInstance gave null, so a plugin that is not packaged
                // is looked up only once, and every later call returns null without taking the
                // lock.
                inited = true;
            }
        }
        return mPluginFactory;
    }

    /**
     * The hint shown when the tribe plugin is not packaged.
     */
    public String getPluginNotFoundHint() {
        return "请集成群模块";
    }

}
