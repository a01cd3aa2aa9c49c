/*
 * Full-screen guide dialog built through a Builder that sets its background colour, its tip text
 * with an optional icon, and its buttons. show displays the dialog first and then stretches the
 * window to fill the screen, centred. It skips the resizing when the window is missing or the
 * owning activity is finishing or destroyed. setPositiveListener wires both the confirm and cancel
 * buttons; each reports which button was tapped and then dismisses the dialog.
 */
package com.alibaba.android.luffy.biz.sendedit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class OnSiteGuideDialog extends Dialog {
    /**
     * Icon edge length in pixels for 28 dp, computed once when the class loads.
     */
    private static final int iconSize = DisplayUtils.dp2px(28);

    private Context context;

    public OnSiteGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {
        // super.show runs before the checks, so the dialog is shown even when the layout change
        // below is skipped.
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public static class Builder {
        private View contentView;
        private OnSiteGuideDialog dialog;
        private Context context;

        private LinearLayout onSiteBgLayout;
        private TextView sureView;
        private TextView cancelView;
        private TextView tipView;

        public Builder(Context context) {
            this.context = context;
            // Uses the OnSiteDialog style; the layout is attached here and set as the whole
            // content again in create.
            this.dialog = new OnSiteGuideDialog(context, R.style.OnSiteDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.dialog_on_site_guide, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onSiteBgLayout = contentView.findViewById(R.id.ll_guide_on_site_bg);
            sureView = contentView.findViewById(R.id.tv_on_site_guide_sure);
            cancelView = contentView.findViewById(R.id.tv_on_site_guide_cancel);
            tipView = contentView.findViewById(R.id.tv_guide_on_site_tip);
        }

        /**
         * Cancelability is left at the Dialog default, unlike ForwardDialog.Builder.
         */
        public OnSiteGuideDialog create() {
            dialog.setContentView(contentView);
            return dialog;
        }

        /**
         * Takes a colour resource id, not a colour value, resolved through the context's
         * resources; 0 selects black_alpha_90_color.
         */
        public Builder setOnSiteBgColor(int colorId) {
            if (colorId == 0) {
                colorId = R.color.black_alpha_90_color;
            }
            onSiteBgLayout.setBackgroundColor(context.getResources().getColor(colorId));
            return this;
        }

        /**
         * Switches to a single-button layout: hides cancel and restyles the confirm button with
         * the sure text, the cancel-button shape and white text.
         */
        public Builder setOnSiteOperateButton() {
            cancelView.setVisibility(View.GONE);
            sureView.setText(context.getResources().getString(R.string.toast_tribe_sure));
            sureView.setBackgroundResource(R.drawable.shape_cancel_button);
            sureView.setTextColor(context.getResources().getColor(R.color.white));
            return this;
        }

        /**
         * setCompoundDrawables draws a drawable within its bounds, so setBounds sizes the icon to
         * iconSize first. The icon goes on the left with 3 dp padding, and showIcon false clears
         * any earlier icon.
         */
        public Builder setOnSiteTip(int stringId, boolean showIcon) {
            tipView.setText(context.getResources().getString(stringId));
            if (showIcon) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ico_on_site_new);
                drawable.setBounds(0, 0, iconSize, iconSize);
                tipView.setCompoundDrawables(drawable, null, null, null);
                tipView.setCompoundDrawablePadding(DisplayUtils.dp2px(3));
            }else {
                tipView.setCompoundDrawables(null, null, null, null);
            }
            return this;
        }

        /**
         * Both buttons share the one listener: confirm reports BUTTON_POSITIVE and cancel reports
         * BUTTON_NEGATIVE. A null listener is allowed, and either button still dismisses the
         * dialog.
         */
        public Builder setPositiveListener(final DialogInterface.OnClickListener listener) {
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });

            cancelView.setOnClickListener(v -> {
                if(listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            });
            return this;
        }

    }
}
