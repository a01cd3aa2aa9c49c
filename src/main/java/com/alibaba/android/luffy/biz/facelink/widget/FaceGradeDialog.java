/*
 * Shows one of three non-cancelable dialogs about face verification problems, and allows at most
 * one at a time across all of them through the shared static builder. Each show method first
 * checks that builder is null. It then creates a new builder for the given context, registers a
 * release with releaseOnDestroy, and configures, creates and shows the dialog. The slot is freed
 * by a button listener setting builder to null or by the owning activity being destroyed. A later
 * call can show a dialog only after one of those has happened.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.RBDialog;

public class FaceGradeDialog {

    /**
     * Non-null while a dialog from this class is showing. Each show method does nothing while it
     * is set, and each button listener resets it to null, as does destroying the owning activity.
     */
    private static RBDialog.Builder builder;

    /**
     * Captures the builder that was just assigned, so the destroy callback clears the static slot
     * only if it still holds that same builder. If a button already cleared it and a newer dialog
     * from another activity took the slot, the older activity's destruction leaves the newer one
     * alone. It must be called after builder is assigned, as each show method does.
     */
    private static void releaseOnDestroy(Context context) {
        final RBDialog.Builder shown = builder;
        runOnDestroy(context, () -> {
            if (builder == shown) {
                builder = null;
            }
        });
    }

    /**
     * Runs release once, when the activity that context is gets destroyed. A context that is no
     * activity is never destroyed, so release never runs for it. FaceDegradeDialogs uses it too.
     */
    static void runOnDestroy(Context context, final Runnable release) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity owner = (Activity) context;
        // The callback is registered on the application, so it hears about the destruction of
        // every activity; the identity check below picks out the owner.
        owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == owner) {
                    // Unregistering before running release makes the callback fire only once, and
                    // stops the application from keeping this listener, and with it owner and
                    // release, after the owner is gone.
                    owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                    release.run();
                }
            }

            // The remaining callbacks are empty because only destruction matters here, but
            // Application.ActivityLifecycleCallbacks requires each of them to be implemented.
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    public static void showNoFaceIdDialog(Activity activity) {
        // While another dialog from this class is showing, the call is dropped rather than queued.
        if (builder == null) {
            builder = new RBDialog.Builder(activity);
            releaseOnDestroy(activity);

            // The dialog is not cancelable, so a button press or the activity being destroyed
            // clears builder. The positive button only closes; the negative one opens face
            // detection.
            builder.setMessage(activity.getString(R.string.face_degrade_no_face_text))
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
                            // Resetting builder after dismiss frees the slot; without it every
                            // later show call would be ignored until the activity is destroyed.
                            builder = null;
                        }
                    })
                    .setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RBActivityLauncherUtils.enterFaceDetectActivity(activity, 14);
                            dialog.dismiss();
                            builder = null;
                        }
                    })
                    .create()
                    .show();
        }
    }

    public static void showFaceServerUpdateDialog(Context context) {
        if (builder == null) {
            builder = new RBDialog.Builder(context);
            // This method accepts any Context; when it is not an activity, releaseOnDestroy
            // registers nothing and only a button press can clear builder.
            releaseOnDestroy(context);

            // Both listeners dismiss the dialog and clear builder, so whichever button the
            // single-button layout shows, pressing it frees the slot.
            builder.setMessage(context.getString(R.string.face_degrade_server_update_text))
                    .setNegativeMessage(context.getString(R.string.face_degrade_negative_text))
                    .isHasTwoButton(false)
                    .canCancelable(false)
                    .canCanceledOnTouchOutside(false)
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            builder = null;
                        }
                    })
                    .setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            builder = null;
                        }
                    })
                    .create()
                    .show();
        }
    }

    public static void showLiveFailedDialog(Activity activity) {
        if (builder == null) {
            builder = new RBDialog.Builder(activity);
            releaseOnDestroy(activity);

            // The positive button opens the login and registration screen before closing; the
            // negative one only closes the dialog and clears builder.
            builder.setMessage(activity.getString(R.string.face_degrade_live_failed_text))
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
                            RBActivityLauncherUtils.enterLoginAndRegisterActivity(activity, 1, false);
                            dialog.dismiss();
                            builder = null;
                        }
                    })
                    .setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            builder = null;
                        }
                    })
                    .create()
                    .show();
        }
    }
}
