package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomTemplateMessageClickAdvice extends Advice {

    boolean clickTemplateContent(Fragment fragment, String content, boolean fromSelf, View contentview, IWxCallback iwxcallback);
}
