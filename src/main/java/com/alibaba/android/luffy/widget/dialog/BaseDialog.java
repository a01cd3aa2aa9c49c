/*
 * Provides a shared alert dialog skeleton: subclasses choose the window gravity, and a subclass of
 * the nested Builder supplies the layout and the concrete dialog instance. The Builder collects
 * the title, message, button texts, listeners and a positive text color. Its build() creates the
 * dialog through newInstance, inflates the layout, fills only the fields that were set, wires both
 * buttons, runs the onCreateView hook and attaches the view. show() fixes the window to full width
 * and content height at the subclass's gravity.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.luffy.R;

/**
 * @Desc:弹窗的Base类
 */
public abstract class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // Window attributes are set before super.show(), so the first layout already uses full
        // width, content height and the gravity returned by getGravity().
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(getGravity());
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        super.show();
    }

    protected abstract int getGravity();

    public abstract static class Builder {
        private final Context context;
        private String title;
        private String message;

        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;
        /**
         * Holds a color resource id, not a color value; build() resolves it through the resources,
         * and 0 means no override.
         */
        private int positiveTextColor;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resource-id overloads like this one resolve the string at call time with the builder's
         * context and delegate to the String setter.
         */
        public Builder setTitle(int titleResId) {
            return setTitle(context.getResources().getString(titleResId));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageResId) {
            return setMessage(context.getResources().getString(messageResId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveTextColor(int colorValue) {
            this.positiveTextColor = colorValue;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(context.getResources().getString(textId), listener);
        }

        public Builder setPositiveButton(String positiveText, View.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(context.getResources().getString(textId), listener);
        }

        public Builder setNegativeButton(String negativeText, View.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeClickListener = listener;
            return this;
        }

        public abstract int getLayoutResource();

        public abstract BaseDialog newInstance(Context context);

        public void onCreateView(BaseDialog dialog, View view) {}

        public BaseDialog build() {
            final BaseDialog dialog = newInstance(context);

            // The layout is inflated without a parent. Because those lookups have no null check, a
            // title requires the layout to contain duh_title and title_container, and a message
            // requires duh_message. Empty or null strings leave the layout's own text untouched.
            View v = View.inflate(context, getLayoutResource(), null);
            if (!TextUtils.isEmpty(title)) {
                ((TextView) v.findViewById(R.id.duh_title)).setText(title);
                v.findViewById(R.id.title_container).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(message)) {
                ((TextView) v.findViewById(R.id.duh_message)).setText(message);
            }

            TextView positive = v.findViewById(R.id.duh_sure);
            // The buttons are optional in the layout; if duh_sure or duh_cancel is absent, its
            // setup is skipped.
            if (positive != null) {
                if (!TextUtils.isEmpty(positiveText)) {
                    positive.setText(positiveText);
                }

                if (positiveTextColor != 0) {
                    positive.setTextColor(context.getResources().getColor(positiveTextColor));
                }

                // The caller's listener runs first, if there is one, and the dialog is cancelled
                // afterwards in every case, so a listener cannot keep it open.
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveClickListener != null) {
                            positiveClickListener.onClick(v);
                        }
                        dialog.cancel();
                    }
                });
            }

            TextView negative = v.findViewById(R.id.duh_cancel);
            if (negative != null) {
                if (!TextUtils.isEmpty(negativeText)) {
                    negative.setText(negativeText);
                }

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeClickListener != null) {
                            negativeClickListener.onClick(v);
                        }
                        dialog.cancel();
                    }
                });
            }

            // Called after the standard fields and buttons are bound and before the view is
            // attached, so a subclass can override those bindings or add its own.
            onCreateView(dialog, v);

            dialog.addContentView(v, new ViewGroup.LayoutParams(-1, -1));
            return dialog;
        }
    }
}
