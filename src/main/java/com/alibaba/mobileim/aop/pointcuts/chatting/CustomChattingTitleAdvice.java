package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Context;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingTitleAdvice extends Advice {

    View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation);

    boolean needHideTitleView(Fragment fragment, YWConversation conversation);
}
