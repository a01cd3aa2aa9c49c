package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationAdvice2 extends Advice {

    int getTribeConversationHead(Fragment fragment, YWConversation ywConversation);

    boolean getPullToRefreshEnabled();

    boolean isNeedRoundRectHead();

    int getRoundRectRadius();
}
