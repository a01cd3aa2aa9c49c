package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;

/**
 * Builds the messages of the file transfer plug-in (sub type 113).
 */
public class FileTransferCoreProcesser {

    /**
     * A file transfer message whose content is the given file meta JSON, as Message.getFileMeta
     * returns it.
     */
    public static YWMessage buildFileTransferMessage(String fileMeta) {
        Message message = new Message();
        message.setMsgId(WXUtil.getUUID());
        message.setTime(System.currentTimeMillis() / 1000);
        message.setSubType(113);
        message.setFileMeta(fileMeta);
        return message;
    }
}
