package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingCustomViewAdvice extends Advice {

    View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent);

    boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent);
}
