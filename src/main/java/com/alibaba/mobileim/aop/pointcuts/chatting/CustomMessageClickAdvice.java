package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWMessage;
import java.util.List;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomMessageClickAdvice extends Advice {

    boolean onMessageClick(Fragment fragment, YWMessage ywMessage);

    boolean onMessageLongClick(Fragment fragment, YWMessage ywMessage);

    void onMessageLongClickForShowMenu(Fragment fragment, YWMessage ywMessage, List<String> list);

    boolean onMessageMenuClick(Fragment fragment, YWMessage ywMessage, String clickMenu);

    boolean enableDoubleClickEnlargeMessageText(Fragment fragment);
}
