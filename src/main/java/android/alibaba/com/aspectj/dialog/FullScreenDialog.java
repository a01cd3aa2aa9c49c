/*
 * Centered, full-width dialog that can switch to immersive fullscreen, plus a Builder that
 * inflates a prompt asking the user to complete missing information. The Builder creates the
 * dialog with the RBDialog style and fills the layout's title, message and buttons according to
 * userEvent. It also wires the confirm button to record a click and navigate through ARouter to a
 * face-identify or avatar-register path. Both show and dismiss do nothing when the owning Activity
 * is finishing or destroyed. setFullScreenDialog has to be called before show for the immersive
 * steps to run.
 */
package android.alibaba.com.aspectj.dialog;

import android.alibaba.com.aspectj.R;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

/**
 * 适用于全屏的Dialog
 */
public class FullScreenDialog extends Dialog {

    /**
     * Set only by setFullScreenDialog and read by show to decide whether the focus-flag and
     * immersive steps run.
     */
    private boolean fullScreen;
    /**
     * Kept so show and dismiss can check the Activity lifecycle, and so the Builder's confirm
     * handler can navigate from it.
     */
    public final Context context;

    public FullScreenDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.fullScreen = false;
    }

    /**
     * Applies sticky immersive fullscreen flags on KitKat and newer; on older versions the view is
     * left untouched.
     */
    public static void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void dismiss() {
        // Returns without dismissing while the host Activity is finishing or destroyed; a context
        // that is not an Activity always dismisses.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        super.dismiss();
    }

    public void setFullScreenDialog() {
        this.fullScreen = true;
    }

    @Override
    public void show() {
        Window window = getWindow();
        // Nothing can be configured without a window, so the dialog is not shown at all.
        if (window == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        // The window is made not focusable before it appears so that showing it does not take
        // focus; it is made focusable again once the immersive flags are in place.
        if (fullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // The window is placed in the center at full width, with its height following the content.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        super.show();
        if (fullScreen) {
            // The immersive flags go on the decor view after super.show, and only then is the
            // not-focusable flag cleared.
            fullScreenImmersive(getWindow().getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Builds the missing-info prompt. setUserEvent must come before build, because bindViews reads
     * userEvent while the dialog is being built.
     */
    @SuppressWarnings("unused")
    public static class Builder {

        public Context context;
        public String userEvent;

        public Builder(Context context) {
            this.context = context;
        }

        private FullScreenDialog createDialog(Context context) {
            return new FullScreenDialog(context, R.style.RBDialog);
        }

        /**
         * A null or empty userEvent returns at once, leaving texts, click handlers and cancel
         * settings as inflated. "FaceScan" hides cancel and targets the face-identify path; any
         * other value shows cancel and targets the avatar-register path.
         */
        private void bindViews(final FullScreenDialog dialog, View view) {
            if (TextUtils.isEmpty(userEvent)) {
                return;
            }
            TextView cancel = view.findViewById(R.id.dlu_button_cancel);
            TextView confirm = view.findViewById(R.id.dlu_button_next);
            TextView title = view.findViewById(R.id.tv_dialog_title);
            TextView message = view.findViewById(R.id.tv_dialog_message);
            // The path is final so that the confirm listener below can capture it.
            final String path;
            if ("FaceScan".equals(userEvent)) {
                cancel.setVisibility(View.GONE);
                confirm.setText(R.string.lack_faceinfo_dialog_button_scan);
                title.setText(R.string.lack_faceinfo_dialog_title);
                message.setText(R.string.lack_faceinfo_dialog_message);
                path = "/rainbow/face/identify";
            } else {
                cancel.setVisibility(View.VISIBLE);
                confirm.setText(R.string.lack_userinfo_dialog_button_next);
                title.setText(R.string.lack_userinfo_dialog_title);
                message.setText(R.string.lack_userinfo_dialog_message);
                path = "/rainbow/account/register/avatar";
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirm records a click on Page_LANHome, then navigates from the dialog's context
            // with extra_face_identify set to 11 and the originating userEvent, and finally
            // dismisses.
            view.findViewById(R.id.dlu_button_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "CompleteINFO_Yes");
                    ARouter.getInstance().build(path)
                            .withInt("extra_face_identify", 11)
                            .withString("extra_user_event_from", userEvent)
                            .navigation(dialog.context);
                    dialog.dismiss();
                }
            });
            // These cancel settings are only applied when a userEvent was bound.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        public Builder setUserEvent(String userEvent) {
            this.userEvent = userEvent;
            return this;
        }

        /**
         * Inflates dialog_lack_userinfo, binds it and adds it as content. The dialog is returned
         * unshown, so the caller calls show.
         */
        public FullScreenDialog build() {
            FullScreenDialog dialog = createDialog(context);
            // The content fills the dialog, with a margin of 50 on each side taken from
            // SystemUtils.dp2px.
            View contentView = View.inflate(context, R.layout.dialog_lack_userinfo, null);
            bindViews(dialog, contentView);
            ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(SystemUtils.dp2px(context, 50.0F));
            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(SystemUtils.dp2px(context, 50.0F));
            dialog.addContentView(contentView, params);
            return dialog;
        }
    }
}
