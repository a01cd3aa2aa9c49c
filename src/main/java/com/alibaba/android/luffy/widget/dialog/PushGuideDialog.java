/*
 * Shows a centered, full-screen guide dialog that sends the user to the settings screen.
 * PushGuideDialogBuilder plugs into BaseDialog's Builder: newInstance supplies a dialog that back
 * presses and outside touches cannot cancel, and getLayoutResource names the layout. onCreateView
 * binds the optional title and message resources and the two click handlers.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class PushGuideDialog extends BaseDialog {

    public PushGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setFullScreenDialog();
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class PushGuideDialogBuilder extends Builder {

        /**
         * String resource ids; 0 keeps the layout's text.
         */
        private int titleResId = 0;
        private int messageResId = 0;

        public PushGuideDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            PushGuideDialog dialog = new PushGuideDialog(context, R.style.RBDialog);
            // Neither back presses nor outside taps close it, so only the two controls wired in
            // onCreateView can.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_push_guide;
        }

        @Override
        public void onCreateView(final BaseDialog dialog, View root) {
            super.onCreateView(dialog, root);
            TextView tvTitle = (TextView) root.findViewById(R.id.tv_push_guide_titles);
            if (titleResId != 0) {
                tvTitle.setText(titleResId);
            }
            TextView tvMessage = (TextView) root.findViewById(R.id.tv_push_guide_message);
            if (messageResId != 0) {
                tvMessage.setText(messageResId);
            }

            root.findViewById(R.id.tv_push_guide_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation needs the top activity from ActivityStack; if there is none the
                    // click is ignored and the dialog stays open. Otherwise it opens
                    // /rainbow/setting/main with extra_enter_setting_from_push set to true,
                    // dismisses the dialog, and records the click for Page_LANSetting.
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (activity == null) {
                        return;
                    }
                    ARouter.getInstance().build("/rainbow/setting/main")
                            .withBoolean("extra_enter_setting_from_push", true)
                            .navigation(activity);

                    dialog.dismiss();
                    AnalyticsTracker.onUTPageClick("Page_LANSetting", "PopupClick");
                }
            });

            // The close icon only dismisses, with no navigation or tracking.
            root.findViewById(R.id.iv_push_guide_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        public PushGuideDialogBuilder setPushGuideTitle(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public PushGuideDialogBuilder setPushGuideMessage(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }
    }
}
