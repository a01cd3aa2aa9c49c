package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import com.alibaba.mobileim.conversation.YWMessage;
import java.util.List;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingActivityResultAdvice extends Advice {

    boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> ywMessages);
}
