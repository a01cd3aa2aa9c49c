package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.channel.event.IWxCallback;
import org.json.JSONArray;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingTranslateAdvice extends Advice {

    boolean syncDoTranslate(JSONArray needTranslatedMsgList, String TargetLanguage, com.alibaba.wxlib.util.IWxCallback callback);

    boolean enableSingleMsgTranslate();
}
