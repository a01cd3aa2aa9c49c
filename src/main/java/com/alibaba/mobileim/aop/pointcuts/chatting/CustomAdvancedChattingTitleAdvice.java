package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomAdvancedChattingTitleAdvice extends Advice {

    View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation, Intent intent);
}
