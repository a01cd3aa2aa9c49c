package com.alibaba.mobileim.xplugin.videochat.interfacex;

/**
 * The video chat plug-in's factory of its kit side.
 */
public interface IXVideoChatPluginKitFactory {

    IXVideoChatKit createVideoChatKit();
}
