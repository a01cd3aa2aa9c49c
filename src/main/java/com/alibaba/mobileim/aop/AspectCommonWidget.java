/*
 * Exposes common widget hooks: a custom toast, a custom dialog and a title-bar theme. Each hook
 * forwards to one CommonWidgetPointcutManager that is built around this object. Advice passed to
 * registerAdvice goes to that same manager, so the advice and the hook calls always meet in one
 * place.
 */
package com.alibaba.mobileim.aop;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.mobileim.aop.internal.CommonWidgetPointcutManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;
import com.alibaba.mobileim.kit.chat.widget.YWTitleBarTheme;

public class AspectCommonWidget implements Pointcut {
    /**
     * 替换toast
     *
     * @param toastMsg
     * @return 用户是否已处理
     */
    public boolean showCustomToast(Context context, String toastMsg, int duration) {
        return pointcutManager.showCustomToast(context, toastMsg, duration);
    }

    /**
     * App自定义弹层
     * 
     * @return
     */
    public AlertDialog getCustomDialog(Context context, int style,
            IYWAlertParams alertParams, YWConversation conversation, YWMessage message) {
        return pointcutManager.getCustomDialog(context, style, alertParams, conversation, message);
    }
    
    /**
     * 定制标题条主题
     */
    public YWTitleBarTheme getTitleBarTheme() {
        return pointcutManager.getTitleBarTheme();
    }
    
    /**
     * Assigned once in the constructor and never replaced, so all registrations and hook calls
     * share this single manager.
     */
    private final CommonWidgetPointcutManager pointcutManager;

    public AspectCommonWidget() {
        // Hands this object to the manager's constructor before any hook or registration can run.
        pointcutManager = new CommonWidgetPointcutManager(this);
    }

    @Override
    public void registerAdvice(Advice advice) {
        pointcutManager.registerAdvice(advice);
    }
}
