/*
 * Shows an alert over the top activity reported by ActivityStack, with a single positive button
 * whose click calls FeedbackAPI.openFeedbackActivity(). Nothing is shown when there is no top
 * activity.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

public class WordsNotAllowedAlertDialog {
    public static void show() {
        // The activity is the context for both the string lookups and the dialog window, so a null
        // result skips building the dialog entirely.
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context != null) {
            new BottomDialog.Builder(context)
                    .setMessage(context.getString(R.string.words_not_allowed_alert))
                    .setPositiveButton(R.string.words_not_allowed_alert_appeal, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeedbackAPI.openFeedbackActivity();
                        }
                    })
                    .setPositiveTextColor(R.color.main_bar_camera_color)
                    .build()
                    .show();
        }

    }
}
