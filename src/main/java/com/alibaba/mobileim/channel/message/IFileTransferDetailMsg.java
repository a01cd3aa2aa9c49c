package com.alibaba.mobileim.channel.message;

/**
 * A file-transfer message: the meta text of its file and what it tells (node id, parent, name,
 * size, type and md5 of the file in the cloud drive).
 */
public interface IFileTransferDetailMsg {

    String getFileMeta();

    long getNodeId();

    long getNodeParentId();

    String getNodeName();

    long getNodeSize();

    String getNodeType();

    String getMd5();
}
