package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationTitleBarAdvice extends Advice {

    View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater layoutInflater);

    void setCustomTitleProgressBar(Fragment fragment, View progressBar, boolean isConversationLoading);

    boolean needHideTitleView(Fragment fragment);

    boolean needHideNullNetWarn(Fragment fragment);
}
