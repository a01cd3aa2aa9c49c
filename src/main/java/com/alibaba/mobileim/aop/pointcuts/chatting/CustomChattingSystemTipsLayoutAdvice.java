package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingSystemTipsLayoutAdvice extends Advice {

    void configureChattingSystemTipsLayout(Fragment fragment, BaseAdapter adapter, YWMessage message, YWConversation conversation, View viewHolder);
}
