/*
 * Drives the privacy consent flow: the policy dialog, then on refusal a second confirmation, then
 * a third one whose decline closes the top activity. Accepting stores a preference flag and posts
 * a PrivacyAgreementResult with true on the EventBus. Once the flag is stored, requests without
 * isLocalData skip the dialog and post the result with false. Each confirmation's positive button
 * reopens the policy dialog, so the user can cycle until they accept or exit.
 */
package com.alibaba.android.luffy.r2.privacy;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.luffy.biz.account.widget.PrivacyPolicyDialog;
import com.alibaba.android.luffy.face.event.PrivacyAgreementResult;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

public class PrivacyPolicyDialogHelper {

    /**
     * This dialog cannot be closed with back or by an outside touch, so the user must pick.
     * Agreeing returns to the policy dialog, and declining moves on to the third dialog.
     */
    private static void showSecondConfirmDialog(Context context, int showType, boolean isLocalData) {
        AppUpdateDialog dialog = new AppUpdateDialog
                .AppUpdateDialogBuilder(context)
                .setMessage(context.getString(com.alibaba.android.luffy.R.string.privacy_second_confirm_message))
                .setSubMessage(context.getString(com.alibaba.android.luffy.R.string.privacy_second_confirm_sub_message))
                .setPositiveMessage(context.getString(com.alibaba.android.luffy.R.string.privacy_positive_button_text))
                .setNegativeMessage(context.getString(com.alibaba.android.luffy.R.string.privacy_negative_button_text))
                .setColorNegative(com.alibaba.android.luffy.R.color.text_normal_alpha_30_color)
                .setDialogBgDrawable(com.alibaba.android.luffy.R.drawable.bg_dialog_root_white)
                .setDialogMargin(DisplayUtils.dp2px(40.0f), DisplayUtils.dp2px(40.0f))
                .isHasTwoButton(true)
                .canCancelable(false)
                .canCanceledOnTouchOutside(false)
                .setPositiveListener((dialog12, which) -> {
                    dialog12.dismiss();
                    showPrivacyPolicyDialog(context, showType, isLocalData);
                })
                .setNegativeListener((dialog1, which) -> {
                    dialog1.dismiss();
                    showThirdConfirmDialog(context, showType, isLocalData);
                }).create();
        dialog.show();
    }

    private static void showThirdConfirmDialog(Context context, int showType, boolean isLocalData) {
        // The top activity is the one finished on exit; if there is none, or it is finishing, no
        // dialog appears and the flow ends with no result posted.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        AppUpdateDialog dialog = new AppUpdateDialog
                .AppUpdateDialogBuilder(context)
                .setMessage(context.getString(com.alibaba.android.luffy.R.string.privacy_third_confirm_message))
                .setPositiveMessage(context.getString(com.alibaba.android.luffy.R.string.privacy_positive_button_text))
                .setNegativeMessage(context.getString(com.alibaba.android.luffy.R.string.exit_app))
                .setColorNegative(com.alibaba.android.luffy.R.color.text_normal_alpha_30_color)
                .setDialogBgDrawable(com.alibaba.android.luffy.R.drawable.bg_dialog_root_white)
                .setDialogMargin(DisplayUtils.dp2px(40.0f), DisplayUtils.dp2px(40.0f))
                .isHasTwoButton(true)
                .canCancelable(false)
                .canCanceledOnTouchOutside(false)
                .setPositiveListener((dialog12, which) -> {
                    dialog12.dismiss();
                    showPrivacyPolicyDialog(context, showType, isLocalData);
                })
                .setNegativeListener((dialog1, which) -> {
                    dialog1.dismiss();
                    // RESULT_CANCELED is set before finish so the top activity's caller learns
                    // that consent was refused.
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }).create();
        dialog.show();
    }

    /**
     * The flag is read from preferences, so it lasts across launches, and it is false until the
     * first acceptance.
     */
    public static boolean isPrivacyPolicyDialogShow() {
        return PreferenceUtils.getInstance().getBoolean("key_is_show_privacy_policy_dialog", false);
    }

    public static void setPrivacyPolicyDialogShow() {
        PreferenceUtils.getInstance().putBoolean("key_is_show_privacy_policy_dialog", true);
    }

    public static void showPrivacyPolicyDialog(Context context, int showType, boolean isLocalData) {
        // isLocalData forces the dialog even after consent was stored; otherwise a stored consent
        // skips it and posts the result with false instead of true.
        if (isPrivacyPolicyDialogShow() && !isLocalData) {
            EventBus.getDefault().post(new PrivacyAgreementResult(showType, false));
        } else {
            PrivacyPolicyDialog.Builder builder = new PrivacyPolicyDialog.Builder(context)
                    .setPolicyUrl("http://files.example/h5/app/about/personal.html")
                    .setListener(new PrivacyPolicyDialog.PrivacyPolicyListener() {

                        @Override
                        public void onRefuseButtonClick() {
                            showSecondConfirmDialog(context, showType, isLocalData);
                        }

                        @Override
                        public void onButtonClick() {
                            // The flag is stored before the post, so subscribers that check
                            // isPrivacyPolicyDialogShow already see it set.
                            setPrivacyPolicyDialogShow();
                            EventBus.getDefault().post(new PrivacyAgreementResult(showType, true));
                        }
                    });
            PrivacyPolicyDialog dialog = builder.build();
            dialog.show();
        }
    }
}
