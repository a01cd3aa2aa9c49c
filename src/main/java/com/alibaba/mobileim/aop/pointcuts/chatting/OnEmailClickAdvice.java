package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.app.Activity;
import android.view.View;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface OnEmailClickAdvice extends Advice {

    boolean onEmailClick(Activity activity, String number, View parent);
}
