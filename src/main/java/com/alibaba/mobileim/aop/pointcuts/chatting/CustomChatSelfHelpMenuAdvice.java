package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChatSelfHelpMenuAdvice extends Advice {

    View getCustomSelfHelpMenu(Fragment fragment, YWConversation ywConversation);
}
