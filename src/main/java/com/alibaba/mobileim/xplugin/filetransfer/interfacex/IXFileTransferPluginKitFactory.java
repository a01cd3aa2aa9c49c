package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

/**
 * The file transfer plug-in's factory of its chat screen part.
 */
public interface IXFileTransferPluginKitFactory {

    IXFileTransferKit createFileTransferKit();
}
