package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them: downloads the
 * big image of a device image message itself.
 */
public interface CustomQianniuMultiImageUIAdvice extends Advice {

    boolean downloadAndSaveDeviceImageMsgImage(String url, String picPath, int type, IWxCallback callback, String longUserId);
}
