/*
 * A bottom-anchored confirmation dialog with positive and negative text buttons and an optional
 * title. Builder collects the texts, colors, listeners and title. create() then inflates one of
 * two layouts depending on whether a title is set, binds the texts and colors, and wires each
 * button to call its listener and then cancel the dialog. show() docks the window to the bottom of
 * the screen at full width and content height once it is displayed.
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

public class RBNormalDialog extends Dialog {
    public RBNormalDialog(@NonNull Context context) {
        super(context);
    }

    public RBNormalDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected RBNormalDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Changes the window attributes only after super.show(), so they apply to the displayed
     * window. Gravity BOTTOM with width MATCH_PARENT and height WRAP_CONTENT gives a full-width
     * sheet sized to its layout.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
    }

    /**
     * Fields hold values until create() reads them. Each create() call builds a new dialog and
     * replaces the tvPositive, tvNegative and tvTitle references with that dialog's views.
     */
    public static class Builder {
        private Context context;
        private TextView tvNegative;
        private TextView tvPositive;
        private TextView tvTitle;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private String positiveText;
        private String negativeText;
        private String title;
        /**
         * -1 means unset, and create() then keeps the layout's own text color. Because -1 is also
         * opaque white as an ARGB int, passing that color leaves the default in place.
         */
        private int colorPositive = -1;
        private int colorNegative = -1;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setPositiveMessage(String msg) {
            this.positiveText = msg;
            return this;
        }


        public Builder setNegativeMessage(String msg) {
            this.negativeText = msg;
            return this;
        }

        public Builder setPositiveListener(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Takes a color int, not a resource id; create() passes it straight to setTextColor.
         */
        public Builder setColorNegative(int pos) {
            this.colorNegative = pos;
            return this;
        }

        public Builder setColorPositive(int pos) {
            this.colorPositive = pos;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RBNormalDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both layouts are inflated with a null parent, so their root layout attributes are
            // not applied and the explicit MATCH_PARENT params passed to addContentView are used
            // instead.
            final RBNormalDialog dialog = new RBNormalDialog(context, R.style.RBDialog);
            View layout;
            // TextUtils.isEmpty treats both null and "" as no title, which selects dialog_normal;
            // any other title selects dialog_normal_withtitle.
            if (TextUtils.isEmpty(title)) {
                layout = inflater.inflate(R.layout.dialog_normal, null);
            } else {
                layout = inflater.inflate(R.layout.dialog_normal_withtitle, null);
            }

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tvPositive = (TextView) layout.findViewById(R.id.dn_positive);
            tvNegative = (TextView) layout.findViewById(R.id.dn_negative);
            tvNegative.setText(negativeText);
            if (colorNegative != -1) {
                tvNegative.setTextColor(colorNegative);
            }
            tvPositive.setText(positiveText);
            if (colorPositive != -1) {
                tvPositive.setTextColor(colorPositive);
            }
            // The listener runs before cancel(), so it receives a dialog that is still showing;
            // cancel() then fires any cancel listener and dismisses the dialog. With no listener,
            // a click only cancels.
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.cancel();
                }
            });
            // Follows the same order as the positive button but reports BUTTON_NEGATIVE.
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.cancel();
                }
            });
            tvTitle = (TextView) layout.findViewById(R.id.dn_title);
            // findViewById returns null when the inflated layout has no dn_title view, so the
            // title is set only when the chosen layout contains one.
            if (tvTitle != null) {
                tvTitle.setText(title);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
