/*
 * Keeps one process-wide manager that loads the file-transfer plugin kit factory through the
 * inherited createInstance, using a class name taken from PluginNameEnum, on the first
 * getPluginFactory call. It overrides the hint text that the base class offers for a missing
 * plugin.
 */
package com.alibaba.mobileim.xplugin.filetransfer;

import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginKitFactory;
import com.alibaba.wxlib.di.ClsInstanceCreator;
import com.alibaba.wxlib.di.PluginNameEnum;

public class FileTransferPluginKitFactoryMgr extends ClsInstanceCreator {

    private volatile IXFileTransferPluginKitFactory mPluginFactory;

    private boolean inited;

    private static FileTransferPluginKitFactoryMgr instance = new FileTransferPluginKitFactoryMgr();

    public static FileTransferPluginKitFactoryMgr getInstance() {
        return instance;
    }

    public IXFileTransferPluginKitFactory getPluginFactory() {
        if (mPluginFactory == null && !inited) {
            synchronized (FileTransferPluginKitFactoryMgr.class) {
                if (mPluginFactory == null && !inited) {
                    mPluginFactory = (IXFileTransferPluginKitFactory) createInstance(PluginNameEnum.FileTransferPluginFactory.getClsName());
                }
                // Marked after the first attempt whatever it returned, so a missing plugin is not
                // looked up again.
                inited = true;
            }
        }
        return mPluginFactory;
    }

    @Override
    public String getPluginNotFoundHint() {
        return "请集成文件传输模块";
    }

}
