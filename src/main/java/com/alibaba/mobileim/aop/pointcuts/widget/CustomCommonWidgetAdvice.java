/*
 * Replaces common widgets: toasts, alert dialogs built from IYWAlertParams, the pull-to-refresh
 * view and the title bar theme.
 */
package com.alibaba.mobileim.aop.pointcuts.widget;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;
import com.alibaba.mobileim.kit.chat.widget.YWTitleBarTheme;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomCommonWidgetAdvice extends Advice {

    boolean showCustomToast(Context context, String msg, int displayTime);

    /**
     * Receives the dialog theme and params, with the conversation and message the dialog concerns,
     * and returns the dialog to use.
     */
    AlertDialog getCustomDialog(Context context, int theme, IYWAlertParams params, YWConversation conversation, YWMessage message);

    boolean needHidePullToRefreshView(Activity context, YWConversation conversation, int from);

    YWTitleBarTheme getTitleBarTheme();
}
