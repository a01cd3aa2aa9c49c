package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomViewConversationAdvice extends Advice {

    View getCustomView(Context context, YWConversation conv, View parentView, ViewGroup parent);
}
