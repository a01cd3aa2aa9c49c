/*
 * Hands out one shared expression package core factory, created lazily by class name through the
 * inherited instance creator.
 */
package com.alibaba.mobileim.xplugin.expressionpkg;

import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginCoreFactory;
import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

public class ExpressionPkgPluginCoreFactoryMgr extends ClsInstanceCreator {

    private volatile IXExpressionPkgPluginCoreFactory mPluginFactory;

    private boolean inited;

    private static ExpressionPkgPluginCoreFactoryMgr instance = new ExpressionPkgPluginCoreFactoryMgr();

    public static ExpressionPkgPluginCoreFactoryMgr getInstance() {
        return instance;
    }

    /**
     * Creates the factory once; null when the app does not ship the plug-in.
     */
    public IXExpressionPkgPluginCoreFactory getPluginFactory() {
        // The inited flag stops retries: once creation has been attempted, later calls skip the
        // lock and return the same result, null included.
        if (mPluginFactory == null && !inited) {
            synchronized (ExpressionPkgPluginCoreFactoryMgr.class) {
                if (mPluginFactory == null && !inited) {
                    // The class name comes from the enum entry for the core factory, and the
                    // result is cast to the plug-in's interface.
                    mPluginFactory = (IXExpressionPkgPluginCoreFactory) createInstance(PluginNameEnum.ExpressionPkgPluginCoreFactory.getClsName());
                }
                inited = true;
            }
        }
        return mPluginFactory;
    }
}
