/*
 * Keeps one process-wide manager for reaching the video chat plug-in: getPluginFactory builds the
 * kit factory by class name through ClsInstanceCreator on first use and keeps it, and
 * getPluginNotFoundHint supplies the text for when that lookup finds nothing.
 */
package com.alibaba.mobileim.xplugin.videochat;

import com.alibaba.mobileim.xplugin.videochat.interfacex.IXVideoChatPluginKitFactory;
import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

public class VideoChatPluginKitFactoryMgr extends ClsInstanceCreator {

    private volatile IXVideoChatPluginKitFactory mPluginFactory;

    private boolean inited;

    private static VideoChatPluginKitFactoryMgr instance = new VideoChatPluginKitFactoryMgr();

    public static VideoChatPluginKitFactoryMgr getInstance() {
        return instance;
    }

    /**
     * Creates the factory once; null when the app does not ship the plug-in.
     */
    public IXVideoChatPluginKitFactory getPluginFactory() {
        // The unlocked check lets later calls return without taking the lock; the same check
        // inside the lock stops two threads that both passed it from creating twice.
        if (mPluginFactory == null && !inited) {
            synchronized (VideoChatPluginKitFactoryMgr.class) {
                if (mPluginFactory == null && !inited) {
                    mPluginFactory = (IXVideoChatPluginKitFactory) createInstance(PluginNameEnum.VideoChatPluginKitFactory.getClsName());
                }
                // Set outside the inner check, so a null result is also final and createInstance
                // is never retried.
                inited = true;
            }
        }
        return mPluginFactory;
    }

    /**
     * What to tell when the video chat plug-in is missing.
     */
    public String getPluginNotFoundHint() {
        return "请集成视频聊天模块";
    }
}
