package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.MotionEvent;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingTouchEventAdvice extends Advice {

    boolean onChattingTouchEvent(Fragment fragment, YWConversation conversation, MotionEvent ev);
}
