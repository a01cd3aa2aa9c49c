/*
 * Offers a centered, content-sized dialog with a message and up to two buttons, built through the
 * nested Builder. The Builder stores texts, color resource ids, DialogInterface listeners and
 * cancel flags. Its create() inflates the dialog_app_update layout and applies only the values
 * that were set. It then wires both buttons to report to their listener and then cancel, and
 * applies the cancel flags. show() resizes the window after it is displayed.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.luffy.R;

/**
 * @Desc:中间的alert弹窗
 */
public class RBDialog extends Dialog {

    public RBDialog(@NonNull Context context) {
        super(context);
    }

    public RBDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected RBDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // Here the attributes are changed after super.show(), so the window is first shown with
        // the style's size and then updated to wrap content and centered.
        super.show();
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    public static class Builder {
        private Context context;
        /**
         * These view fields are filled by create() and overwritten on each call, so they always
         * point at the views of the latest dialog built.
         */
        private TextView tvMessage;
        private TextView tvPositive;
        private String messageText;
        private String positiveText;
        private String negativeText;
        private TextView tvNegative;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Color fields hold resource ids resolved in create(); the default 0 leaves the layout's
         * color in place.
         */
        private int colorPositive = 0;
        private int colorNegative = 0;
        /**
         * When false, create() hides the positive button, leaving the negative one as the single
         * action.
         */
        private boolean hasTwoButton = true;

        /**
         * Both cancel flags default to true and are only applied at the end of create().
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setMessage(String message) {
            this.messageText = message;

            return this;
        }

        public Builder setPositiveMessage(String message) {
            this.positiveText = message;

            return this;
        }

        public Builder setNegativeMessage(String message) {
            this.negativeText = message;

            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;

            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;

            return this;
        }

        public Builder setColorNegative(int colorResId) {
            this.colorNegative = colorResId;

            return this;
        }

        public Builder setColorPositive(int colorResId) {
            this.colorPositive = colorResId;

            return this;
        }

        public Builder isHasTwoButton(boolean hasTwoButton) {
            this.hasTwoButton = hasTwoButton;

            return this;
        }

        public Builder canCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        public Builder canCanceledOnTouchOutside(boolean cancelable) {
            this.canceledOnTouchOutside = cancelable;

            return this;
        }

        public RBDialog create() {
            // The layout is inflated without a parent and must contain the message, confirm and
            // cancel views, since they are used without null checks.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RBDialog dialog = new RBDialog(context, R.style.RBDialog);
            View v = inflater.inflate(R.layout.dialog_app_update, null);
            dialog.addContentView(v, new ViewGroup.LayoutParams(-1, -1));

            tvMessage = v.findViewById(R.id.tv_dialog_message);
            tvPositive = v.findViewById(R.id.tv_app_update_confirm);
            tvNegative = v.findViewById(R.id.tv_app_update_cancel);

            // Null or empty strings keep whatever text the layout already defines.
            if (!TextUtils.isEmpty(messageText)) {
                tvMessage.setText(messageText);
            }
            if (!TextUtils.isEmpty(positiveText)) {
                tvPositive.setText(positiveText);
            }

            if (!TextUtils.isEmpty(negativeText)) {
                tvNegative.setText(negativeText);
            }

            if (colorPositive != 0) {
                tvPositive.setTextColor(context.getResources().getColor(colorPositive));
            }

            if (colorNegative != 0) {
                tvNegative.setTextColor(context.getResources().getColor(colorNegative));
            }


            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so a
                        // shared listener can tell the buttons apart by its which argument. The
                        // dialog is cancelled after the listener either way.
                        positiveListener.onClick(dialog, -1);
                    }
                    dialog.cancel();
                }
            });

            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, -2);
                    }
                    dialog.cancel();
                }
            });

            if (!hasTwoButton) {
                tvPositive.setVisibility(View.GONE);
            }

            // setContentView replaces the window content with v, which was already added above.
            // The cancel flags then decide whether Back and outside touches dismiss the dialog.
            dialog.setContentView(v);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }
    }
}
