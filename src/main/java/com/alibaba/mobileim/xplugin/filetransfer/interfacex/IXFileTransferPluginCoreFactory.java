package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

/**
 * The file transfer plug-in's factory of its core (upload, forward and delete of files).
 */
public interface IXFileTransferPluginCoreFactory {

    IXFileTransferCore createFileTransferCore();
}
