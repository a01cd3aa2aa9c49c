package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.view.View;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomEmptyViewInConversationUIAdvice extends Advice {

    View getCustomEmptyViewInConversationUI(Context context);
}
