package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingReplyBarItemAdvice2 extends Advice {

    int getFastReplyResId(YWConversation conversation);

    boolean onFastReplyClick(Fragment fragment, YWConversation ywConversation);

    int getRecordResId(YWConversation ywConversation);

    boolean onRecordItemClick(Fragment fragment, YWConversation ywConversation);

    boolean onSendButtonClick(Fragment fragment, YWConversation ywConversation, String text);
}
