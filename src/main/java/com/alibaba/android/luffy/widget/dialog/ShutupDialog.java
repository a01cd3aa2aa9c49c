/*
 * Shows a bottom dialog telling the user the words are not allowed, with a positive button that
 * opens the feedback screen to appeal. The no-argument show uses the top activity and the user's
 * stored hint; both overloads fall back to the words_not_allowed_alert string when the text is
 * empty.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;

public class ShutupDialog {
    public static void show() {
        Context activity = ActivityStack.getInstance().getTopActivity();
        String hint = UserManager.getInstance().getShutupHint();
        show(activity, TextUtils.isEmpty(hint) ? activity.getString(R.string.words_not_allowed_alert) : hint);
    }

    public static void show(Context context, String text) {
        // A null context is replaced by the top activity from ActivityStack.
        if (context == null)
            context = ActivityStack.getInstance().getTopActivity();

        new BottomDialog.Builder(context)
                .setMessage(TextUtils.isEmpty(text) ? context.getString(R.string.words_not_allowed_alert) : text)
                .setPositiveButton(R.string.words_not_allowed_alert_appeal, v -> SettingActivity.openFeedbackActivity())
                .setPositiveTextColor(R.color.main_bar_camera_color)
                .build().show();
    }
}
