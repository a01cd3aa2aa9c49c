package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationItemClickAdvice extends Advice {

    Intent getConversationItemClickIntent(Fragment fragment,YWConversation conversation);
}
