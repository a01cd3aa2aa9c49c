/*
 * Shows one of two non-cancelable face-degrade dialogs. One is for a failed live check and one is
 * for a missing face ID. A single static builder reference makes sure at most one of these dialogs
 * is open at a time across both methods. Each button clears that reference after dismissing, and
 * resetOnDestroy clears it when the host Activity is destroyed. Without those resets, no later
 * call to either method would show anything.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.app.Activity;
import android.content.DialogInterface;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;

public class FaceDegradeDialogs {
    /**
     * Non-null exactly while a dialog from this class is considered open; a second request is
     * ignored rather than queued.
     */
    private static AppUpdateDialog.AppUpdateDialogBuilder currentDialog;

    public static void showLiveFailedDialog(final Activity activity, final DismissCallback dismissCallback) {
        if (currentDialog != null || activity == null) {
            return;
        }
        // The dialog cannot be cancelled, so currentDialog is cleared in the button
        // listeners or when the activity is destroyed. That reset is what allows the next dialog to show.
        currentDialog = new AppUpdateDialog.AppUpdateDialogBuilder(activity);
        resetOnDestroy(activity, currentDialog);
        currentDialog.setMessage(activity.getString(R.string.face_degrade_live_failed_text))
                .setPositiveMessage(activity.getString(R.string.face_degrade_live_failed_login_text))
                .setNegativeMessage(activity.getString(R.string.face_degrade_live_failed_again_text))
                .setColorPositive(R.color.main_bar_camera_color)
                .setColorNegative(R.color.main_bar_camera_color)
                .isHasTwoButton(true)
                .canCancelable(false)
                .canCanceledOnTouchOutside(false)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login button: opens the login/register screen, then dismisses and
                        // releases the guard.
                        RBActivityLauncherUtils.enterLoginAndRegisterActivity(activity, 1, false);
                        dialog.dismiss();
                        currentDialog = null;
                    }
                })
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry path lets the caller react, for example by restarting
                        // detection; the callback is optional and may be null.
                        if (null != dismissCallback) {
                            dismissCallback.onDismissDialog();
                        }
                        dialog.dismiss();
                        currentDialog = null;
                    }
                }).create().show();
    }

    public static void showNoFaceIdDialog(final Activity activity) {
        if (currentDialog != null || activity == null) {
            return;
        }
        currentDialog = new AppUpdateDialog.AppUpdateDialogBuilder(activity);
        resetOnDestroy(activity, currentDialog);
        currentDialog.setMessage(activity.getString(R.string.face_degrade_no_face_text))
                .setPositiveMessage(activity.getString(R.string.face_degrade_negative_text))
                .setNegativeMessage(activity.getString(R.string.face_degrade_goto_face_link_text))
                .setColorPositive(R.color.main_bar_camera_color)
                .setColorNegative(R.color.main_bar_camera_color)
                .isHasTwoButton(true)
                .canCancelable(false)
                .canCanceledOnTouchOutside(false)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        currentDialog = null;
                    }
                })
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the user to face detection with request code 14 before releasing
                        // the guard.
                        RBActivityLauncherUtils.enterFaceDetectActivity(activity,14);
                        dialog.dismiss();
                        currentDialog = null;
                    }
                }).create().show();
    }

    private static void resetOnDestroy(final Activity activity,
                                       final AppUpdateDialog.AppUpdateDialogBuilder builder) {
        FaceGradeDialog.runOnDestroy(activity, () -> {
            // The identity check means that destroying an older Activity cannot clear the guard
            // for a dialog opened later from another Activity.
            if (currentDialog == builder) {
                currentDialog = null;
            }
        });
    }

    public interface DismissCallback {
        void onDismissDialog();
    }
}
