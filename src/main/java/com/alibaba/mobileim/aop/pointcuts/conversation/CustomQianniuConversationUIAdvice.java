package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.taobao.qui.cell.CeHeadImageView;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomQianniuConversationUIAdvice extends Advice {

    boolean handleMyComputerConversationUIHead(CeHeadImageView headImageView, YWMessage ywMessage,String myInfoFromManager,YWConversation ywConversation,Fragment fragment);
}
