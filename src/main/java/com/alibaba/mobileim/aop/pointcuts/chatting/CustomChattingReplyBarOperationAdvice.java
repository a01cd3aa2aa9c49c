package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingReplyBarOperationAdvice extends Advice {

    void setVisibility(int visibility);

    void hideReplyBarShowMenuButton();

    void showReplyBarShowMenuButton();

    void initReplyBar(Fragment fragment, View layout, YWConversation conversation);
}
