/*
 * Builds and shows a centered, non-cancelable dialog that displays a count. Its confirm button
 * copies a formatted share text containing the current user's name to the clipboard, shows a toast
 * and cancels the dialog. The constructor is private, so instances come only from Builder.build.
 * build inflates the layout, wires the button and fills in the count set earlier through
 * setFaceLightCount. show sizes the window to the screen width minus 40 dp before calling
 * Dialog.show, and it returns without showing when there is no window or the owning Activity is
 * finishing or destroyed.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.CustomToast;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class LabelShareDialog extends Dialog {

    /**
     * Kept so show can tell whether an Activity owner is still alive; contexts that are not an
     * Activity skip that check.
     */
    private Context context;

    private LabelShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // Showing a dialog on a finishing or destroyed Activity would attach a window to a dead
        // host, so the call is dropped silently and the caller gets no signal that nothing
        // appeared.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }

        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity(Gravity.CENTER);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Example: on a 1080 px wide screen where dp2px(40) yields 120 px, the dialog is 960 px
        // wide, which under CENTER gravity leaves 60 px on each side.
        params.width = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(40);

        window.setAttributes(params);

        super.show();
    }

    public static class Builder {

        /**
         * Defaults to 0, so build shows "0" unless setFaceLightCount was called first; the value
         * is read only inside build, so setting it afterwards does not change a dialog already
         * built.
         */
        private long faceLightCount = 0;

        public Builder() {

        }

        public LabelShareDialog build(Context context) {
            View contentView = View.inflate(context, R.layout.dialog_other_label_light, null);

            LabelShareDialog dialog = new LabelShareDialog(context, R.style.LabelShareDialog);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // With both flags off, neither the back key nor an outside touch closes the dialog, so
            // only the confirm button's cancel does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            ((TextView) contentView.findViewById(R.id.tv_other_label_share_confirm)).setOnClickListener(v -> {
                // The current user's name fills the placeholder in the share string resource
                // before the text is copied.
                SystemUtils.copyStringToClipBoard(context,
                        String.format(context.getString(R.string.share_label_sms_text),
                                UserManager.getInstance().getUserName()));
                CustomToast.showToast(context.getApplicationContext(), context.getString(R.string.copy_complete),
                        context.getString(R.string.customize_toast_message));
                dialog.cancel();
            });

            TextView tvFaceLightCount = contentView.findViewById(R.id.tv_face_light_count);
            tvFaceLightCount.setText(String.valueOf(faceLightCount));
            // The typeface is created from the asset file again on every build, so each dialog
            // reads the asset anew.
            tvFaceLightCount.setTypeface(Typeface.createFromAsset(tvFaceLightCount.getContext().getAssets(),
                    "dinpro_medium_13936.ttf"));

            return dialog;
        }

        public Builder setFaceLightCount(long faceLightCount) {
            this.faceLightCount = faceLightCount;
            return this;
        }
    }
}
