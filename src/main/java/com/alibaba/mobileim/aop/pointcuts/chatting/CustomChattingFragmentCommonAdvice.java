package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingFragmentCommonAdvice extends Advice {

    int getCustomBottomLayoutId(Fragment activity,YWConversation conversation,Intent intent);

    void onCustomBottomLayoutInflated(Fragment activity,YWConversation conversation,View customBottomLayout);
}
