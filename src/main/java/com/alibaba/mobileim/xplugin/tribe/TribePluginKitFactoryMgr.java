/*
 * Builds the tribe plugin's UI-side factory on first use, from the class name that PluginNameEnum
 * gives to ClsInstanceCreator's createInstance, and hands it out through one shared manager.
 * Creation sits inside a lock on the class and is tried at most once.
 */
package com.alibaba.mobileim.xplugin.tribe;

import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginKitFactory;
import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

public class TribePluginKitFactoryMgr extends ClsInstanceCreator {

    private volatile IXTribePluginKitFactory mPluginFactory;

    private boolean inited;

    private static TribePluginKitFactoryMgr instance = new TribePluginKitFactoryMgr();

    public static TribePluginKitFactoryMgr getInstance() {
        return instance;
    }

    public IXTribePluginKitFactory getPluginFactory() {
        if (mPluginFactory == null && !inited) {
            synchronized (TribePluginKitFactoryMgr.class) {
                if (mPluginFactory == null && !inited) {
                    mPluginFactory = (IXTribePluginKitFactory) createInstance(PluginNameEnum.TribePluginKitFactory.getClsName());
                }
                // This is set whether or not createInstance gave a factory, so a failed lookup is
                // not repeated and later calls return null straight from the outer check.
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
