package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomAudioModeAdvice extends Advice {

    boolean useInCallMode(Fragment fragment, YWMessage ywMessage);
}
