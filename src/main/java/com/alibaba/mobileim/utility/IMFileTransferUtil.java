/*
 * Forwards a file-transfer message to a new target. It rebuilds a message from the original's file
 * meta to get the node name, MD5 and size, then passes these and the old URL to the plugin core's
 * tryUploadFile. On success it builds the outgoing message from the returned file meta and hands
 * it to cb.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.xplugin.filetransfer.FileTransferPluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferPluginCoreFactory;
import com.alibaba.wxlib.util.SysUtil;

public class IMFileTransferUtil {
	
	/**
	 * message must be a Message instance, because it is cast to read the file meta and degrade
	 * info.
	 */
	public static void forwardFileTransferMessage(final YWAccount ywAccount, final YWMessage message,
										  final String oldFtMessageUrl, final String newtargetId, final IWxCallback cb){

        // 113: file transfer message sub type
        if(message.getSubType() == 113) {
            String ftMsgFileMeta = ((Message) message).getFileMeta();
            final Message ftMessage= (Message) FileTransferCoreProcesser.buildFileTransferMessage(ftMsgFileMeta);
            IXFileTransferPluginCoreFactory pluginFactory = FileTransferPluginCoreFactoryMgr.getInstance().getPluginFactory();
            // Without a plugin, debug builds throw with the plugin's hint, and release builds
            // return without calling cb.
            if(pluginFactory != null) {
			pluginFactory.createFileTransferCore().tryUploadFile(ywAccount.getWxAccount().getWXContext(), oldFtMessageUrl, newtargetId,
				ftMessage.getNodeName(), ftMessage.getMd5(), ftMessage.getNodeSize(),   new IWxCallback(){
				@Override
				public void onSuccess(Object... result) {
					// The core's result is read as [0] an Integer flag and [1] the new file meta
					// String; a flag of 1 means the file is still available.
					int flag = (Integer) result[0];
					String fileMeta = (String) result[1];
					if (flag == 1) {
						YWMessage messageSend = FileTransferCoreProcesser
								.buildFileTransferMessage(fileMeta);
						// Degrade info is copied from the original message, because the rebuilt
						// message comes from file meta alone.
						messageSend
								.setDegradeInfo(((Message) message).getDegradeInfo());
						cb.onSuccess(messageSend);
					} else {
						// Any flag other than 1 is reported as error -3, saying the file does not
						// exist or has expired.
						cb.onError(-3, "文件不存在或已过期");
					}
				}
				@Override
				public void onProgress(int progress) {

				}
				@Override
				public void onError(int code, String info) {
					WxLog.e("@ft", code + info);
					cb.onError(code, info);
				}
			});
            }
            else{
                if(SysUtil.isDebug())
                throw new RuntimeException(FileTransferPluginCoreFactoryMgr.getInstance().getPluginNotFoundHint());
            }
        }else{
            // For other subtypes, debug builds throw, and release builds return without invoking
            // cb.
            if(SysUtil.isDebug())
                throw new RuntimeException("it is not  IM_FILE_TRANSFER msg, forward msg of type:"+message.getSubType());
        }
	}
}
