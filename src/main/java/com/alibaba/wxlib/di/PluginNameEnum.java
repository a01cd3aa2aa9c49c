/*
 * Lists each optional plug-in factory with the fully qualified name of its class. The names are
 * held as plain strings, so a missing plug-in causes no link error here.
 */
package com.alibaba.wxlib.di;

/**
 * The optional plug-ins of the IM kit and the class of each one's factory.
 */
public enum PluginNameEnum {
    /**
     * The compiler does not check these strings. If a factory class is renamed or moved, its entry
     * must be changed by hand or the name will no longer match.
     */
    AmpSdkPluginCoreFactory("com.alibaba.mobileim.xplugin.ampsdk.AmpSdkPluginCoreFactory"),
    AmpSdkPluginKitFactory("com.alibaba.mobileim.ampsdk.AmpSdkPluginKitFactory"),
    /**
     * File transfer and video chat each have a single factory. Amp SDK, expression package and
     * tribe each have both a core and a kit factory.
     */
    FileTransferPluginFactory("com.alibaba.mobileim.xplugin.filetransfer.FileTransferPluginFactory"),
    ExpressionPkgPluginCoreFactory("com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginCoreFactory"),
    ExpressionPkgPluginKitFactory("com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactory"),
    VideoChatPluginKitFactory("com.alibaba.mobileim.xplugin.videochat.VideoChatPluginKitFactory"),
    TribePluginCoreFactory("com.alibaba.mobileim.xplugin.tribe.TribePluginCoreFactory"),
    TribePluginKitFactory("com.alibaba.mobileim.xplugin.tribe.TribePluginKitFactory");

    private final String clsName;

    PluginNameEnum(String clsName) {
        this.clsName = clsName;
    }

    public String getClsName() {
        return clsName;
    }
}
