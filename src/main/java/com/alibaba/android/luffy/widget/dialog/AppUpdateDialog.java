/*
 * Builds and shows a centered update-prompt dialog with a message, an optional sub-message and up
 * to two buttons. AppUpdateDialogBuilder collects settings through chained setters. create() then
 * inflates the layout, applies only the settings that differ from their defaults, wires the
 * buttons and returns the dialog. show() makes the window full width and as tall as its content.
 * It refuses to show when there is no window or the owning activity is finishing or destroyed. The
 * builder's view fields are filled during create(), so each call rebinds them to the newest
 * dialog.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class AppUpdateDialog extends Dialog {

    /**
     * Kept so show() can check whether the owning Activity is still alive; every constructor sets
     * it.
     */
    private Context context;

    public AppUpdateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void show() {
        // Without a window there is nothing to size or attach, so the dialog simply stays hidden.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Showing a dialog for an activity that is finishing or destroyed makes the window manager
        // reject the window token, so show() does nothing then; contexts that are not activities
        // skip this check.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Width MATCH_PARENT and height WRAP_CONTENT give a full-width dialog as tall as its
        // content, centered vertically; the attributes are applied before super.show() so the
        // first layout already uses them.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        super.show();
    }

    public AppUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected AppUpdateDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Holds dialog settings until create(). Zero for colors and size, -1 for the background and
     * empty strings for texts all mean keep what the layout defines.
     */
    public static class AppUpdateDialogBuilder {

        private Context context;
        private String message;
        private String subMessage;
        /**
         * Color resource id, resolved in create() through getResources().getColor; 0 keeps the
         * layout's color.
         */
        private int subMessageColor = 0;
        /**
         * Text size in dip; 0 keeps the layout's size.
         */
        private float subMessageSize = 0f;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int positiveColor = 0;
        private int negativeColor = 0;
        /**
         * Drawable resource id for the dialog root; -1 keeps the layout's background.
         */
        private int dialogBackground = -1;
        /**
         * When false, create() hides the positive button together with the divider.
         */
        private boolean twoButtons = true;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private LinearLayout buttonZone;
        private TextView messageView;
        private TextView subMessageView;
        private boolean cancelButtonHidden = false;
        private boolean boldText = true;
        /**
         * Margins in pixels, defaulting to 30dp converted when the builder is constructed, and
         * applied as the start and end margins of the content view.
         */
        private int marginStart= DisplayUtils.dp2px(30f);
        private int marginEnd= DisplayUtils.dp2px(30f);

        private TextView positiveButton;
        private TextView negativeButton;
        private View divider;

        public AppUpdateDialogBuilder(Context context) {
            this.context = context;
        }

        public AppUpdateDialogBuilder canCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AppUpdateDialogBuilder canCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AppUpdateDialog create() {
            final AppUpdateDialog dialog = new AppUpdateDialog(context, R.style.RBDialog);
            View view = View.inflate(context, R.layout.dialog_app_update, null);
            // MATCH_PARENT in both directions plus start/end margins leaves a gap on each side; at
            // the default 30dp the content is inset 30dp from both edges of the full-width window.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMarginStart(marginStart);
            params.setMarginEnd(marginEnd);
            dialog.addContentView(view, params);

            // These lookups expect dialog_app_update to define every id; the fields are
            // overwritten on each create() call.
            buttonZone = (LinearLayout) view.findViewById(R.id.root_dialog_bg);
            messageView = (TextView) view.findViewById(R.id.tv_dialog_message);
            subMessageView = (TextView) view.findViewById(R.id.tv_dialog_sub_message);
            positiveButton = (TextView) view.findViewById(R.id.tv_app_update_confirm);
            negativeButton = (TextView) view.findViewById(R.id.tv_app_update_cancel);
            divider = view.findViewById(R.id.tv_app_update_divider);

            if(dialogBackground != -1) {
                buttonZone.setBackgroundResource(dialogBackground);
            }

            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
            }

            // The sub-message view is made visible only when text is set; otherwise it keeps
            // whatever visibility the layout gives it.
            if(!TextUtils.isEmpty(subMessage)){
                subMessageView.setText(subMessage);
                subMessageView.setVisibility(View.VISIBLE);
            }

            if(subMessageColor != 0){
                subMessageView.setTextColor(context.getResources().getColor(subMessageColor));
            }

            // Float.compare avoids a direct float equality test; any non-zero value replaces the
            // layout's size.
            if(Float.compare(subMessageSize,0) != 0){
                subMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,subMessageSize);
            }

            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }

            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
            }

            if (positiveColor != 0) {
                positiveButton.setTextColor(context.getResources().getColor(positiveColor));
            }

            if (negativeColor != 0) {
                negativeButton.setTextColor(context.getResources().getColor(negativeColor));
            }

            // Each button first notifies its listener with the dialog and BUTTON_POSITIVE or
            // BUTTON_NEGATIVE, then cancels the dialog. Any cancel listener therefore also fires,
            // and the dialog closes whether or not a button listener was set.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.cancel();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.cancel();
                }
            });

            // Bold is the layout default; only when it is turned off are the message and both
            // buttons reset to the normal default typeface.
            if(!boldText) {
                messageView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                negativeButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // twoButtons and cancelButtonHidden each remove one button plus the shared divider;
            // setting both hides both buttons.
            if(!twoButtons) {
                positiveButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            if(cancelButtonHidden) {
                negativeButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // Applied last, after all views are set, from the builder's two flags, which both
            // default to true.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        public AppUpdateDialogBuilder hideCancelButton() {
            this.cancelButtonHidden = true;
            return this;
        }

        public AppUpdateDialogBuilder isHasTwoButton(boolean twoButtons) {
            this.twoButtons = twoButtons;
            return this;
        }

        public AppUpdateDialogBuilder isTextStyleBold(boolean boldText){
            this.boldText = boldText;
            return this;
        }

        /**
         * Takes a color resource id, not an ARGB value; 0 leaves the layout's color.
         */
        public AppUpdateDialogBuilder setColorNegative(int color) {
            this.negativeColor = color;
            return this;
        }

        public AppUpdateDialogBuilder setColorPositive(int color) {
            this.positiveColor = color;
            return this;
        }

        public AppUpdateDialogBuilder setDialogBgDrawable(int res) {
            this.dialogBackground = res;
            return this;
        }

        /**
         * start and end are pixel values, passed unchanged to setMarginStart and setMarginEnd.
         */
        public AppUpdateDialogBuilder setDialogMargin(int start,int end){
            marginStart = start;
            marginEnd = end;
            return this;
        }

        public AppUpdateDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AppUpdateDialogBuilder setNegativeListener(DialogInterface.OnClickListener negative) {
            this.negativeListener = negative;
            return this;
        }

        public AppUpdateDialogBuilder setNegativeMessage(String message) {
            this.negativeText = message;
            return this;
        }

        public AppUpdateDialogBuilder setPositiveListener(DialogInterface.OnClickListener positive) {
            this.positiveListener = positive;
            return this;
        }

        public AppUpdateDialogBuilder setPositiveMessage(String message) {
            this.positiveText = message;
            return this;
        }

        public AppUpdateDialogBuilder setSubMessage(String subMessage) {
            this.subMessage = subMessage;
            return this;
        }

        public AppUpdateDialogBuilder setSubMessageColor(int subMessageColor) {
            this.subMessageColor = subMessageColor;
            return this;
        }

        public AppUpdateDialogBuilder setSubMessageSize(float subMessageSize) {
            this.subMessageSize = subMessageSize;
            return this;
        }
    }
}
