/*
 * Lazily creates and caches the expression package kit factory, which every caller shares through
 * the eager static instance.
 */
package com.alibaba.mobileim.xplugin.expressionpkg;

import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

public class ExpressionPkgPluginKitFactoryMgr extends ClsInstanceCreator {

    private volatile IXExpressionPkgPluginKitFactory mPluginFactory;

    private boolean inited;

    private static ExpressionPkgPluginKitFactoryMgr instance = new ExpressionPkgPluginKitFactoryMgr();

    public static ExpressionPkgPluginKitFactoryMgr getInstance() {
        return instance;
    }

    /**
     * Creates the factory once; null when the app does not ship the plug-in.
     */
    public IXExpressionPkgPluginKitFactory getPluginFactory() {
        // The unlocked check lets calls after the first skip synchronization. The second check
        // inside the lock keeps two racing callers from both creating a factory.
        if (mPluginFactory == null && !inited) {
            synchronized (ExpressionPkgPluginKitFactoryMgr.class) {
                if (mPluginFactory == null && !inited) {
                    mPluginFactory = (IXExpressionPkgPluginKitFactory) createInstance(PluginNameEnum.ExpressionPkgPluginKitFactory.getClsName());
                }
                // This is marked even when creation gave null, so a missing plug-in is looked up
                // only once.
                inited = true;
            }
        }
        return mPluginFactory;
    }
}
