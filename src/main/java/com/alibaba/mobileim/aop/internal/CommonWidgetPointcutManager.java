/*
 * Forwards common widget customization requests from a host to whatever advice PointcutManager
 * holds for it. Each method fetches getAdvices(), checks that the advice implements
 * CustomCommonWidgetAdvice, and passes its arguments through unchanged. Otherwise it returns false
 * or null.
 */
package com.alibaba.mobileim.aop.internal;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.pointcuts.widget.CustomCommonWidgetAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;
import com.alibaba.mobileim.kit.chat.widget.YWTitleBarTheme;

public class CommonWidgetPointcutManager extends PointcutManager {
    /**
     * Only hands the host to PointcutManager; nothing is stored here.
     */
    public CommonWidgetPointcutManager(Object host) {
        super(host);
    }

    public boolean showCustomToast(Context context, String msg, int displayTime) {
        Advice advice = getAdvices();
        // A null advice also fails instanceof, so a host with no advice falls through to the false
        // return instead of throwing.
        if (advice instanceof CustomCommonWidgetAdvice) {
            return ((CustomCommonWidgetAdvice) advice).showCustomToast(context, msg, displayTime);
        }
        return false;
    }

    public AlertDialog getCustomDialog(Context context, int theme, IYWAlertParams params, YWConversation conversation, YWMessage message) {
        Advice advice = getAdvices();
        if (advice instanceof CustomCommonWidgetAdvice) {
            return ((CustomCommonWidgetAdvice) advice).getCustomDialog(context, theme, params, conversation, message);
        }
        // Null is the fallback when the advice lacks the widget interface.
        return null;
    }

    public boolean needHidePullToRefreshView(Activity context, YWConversation conversation, int from) {
        Advice advice = getAdvices();
        if (advice instanceof CustomCommonWidgetAdvice) {
            return ((CustomCommonWidgetAdvice) advice).needHidePullToRefreshView(context, conversation, from);
        }
        return false;
    }

    public YWTitleBarTheme getTitleBarTheme() {
        Advice advice = getAdvices();
        if (advice instanceof CustomCommonWidgetAdvice) {
            return ((CustomCommonWidgetAdvice) advice).getTitleBarTheme();
        }
        // Same lookup as the methods above; null when no widget advice applies.
        return null;
    }
}
