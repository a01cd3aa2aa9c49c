package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface OnUrlClickChattingAdvice extends Advice {

    boolean onUrlClick(Fragment fragment, YWMessage ywMessage, String urlContent, YWConversation conversation);

    boolean onUpgradeClick(Fragment fragment, YWMessage message, String content, YWConversation conversation);
}
