package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * The file transfer plug-in's core: it hands an uploaded file on to another target and deletes
 * files from the file store.
 */
public interface IXFileTransferCore {

    /**
     * onSuccess gets a flag (1: the file is now the target's) and the new file meta.
     */
    void tryUploadFile(EgoAccount account, String oldFileUrl, String targetId, String nodeName, String md5,
                       long nodeSize, IWxCallback callback);

    void deleteFile(EgoAccount account, long nodeId, long parentId, String nodeName, long nodeSize, String nodeType,
                    String md5, IWxCallback callback);
}
