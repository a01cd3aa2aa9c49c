/*
 * Abstract dialog with an optional title, an optional message, and a positive and a negative
 * button, configured through a fluent Builder. The setters only store values. onCreateView copies
 * them into the inflated layout when build runs, so every setter must be called before build. Each
 * button click first calls its listener, if one is set, and then cancels the dialog. Subclasses
 * supply the gravity, and the Builder itself creates a BottomDialog.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.CallSuper;

import com.alibaba.rainbow.commonui.R;

public abstract class MessageDialog extends BaseDialog {

    public MessageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends BaseDialog.Builder {
        /**
         * Title, message and button texts stay null until set. A null or empty value either leaves
         * the layout's own content or hides the view, as onCreateView shows.
         */
        private String title;

        private String message;

        private String positiveText;
        /**
         * Holds a color resource id, not a color value. Zero keeps the layout's color.
         */
        private int positiveTextColor;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        /**
         * True by default, so the negative button shows unless it is hidden explicitly.
         */
        private boolean negativeVisible = true;

        public Builder(Context context) {
            super(context);
        }

        public int getLayoutResource() {
            return R.layout.bottom_dialog_base;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            // MessageDialog is abstract, so this base Builder produces a BottomDialog.
            return new BottomDialog(context, R.style.RBDialog);
        }

        /**
         * Subclasses that override this must call super, or the title, message and buttons are not
         * bound.
         */
        @CallSuper
        @Override
        public void onCreateView(BaseDialog dialog, View rootView) {
            super.onCreateView(dialog, rootView);
            // The title container is made visible only when a title is set. Otherwise it keeps the
            // visibility from the layout.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) rootView.findViewById(R.id.duh_title)).setText(title);
                rootView.findViewById(R.id.title_container).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(message)) {
                TextView messageEv = rootView.findViewById(R.id.duh_message);
                messageEv.setText(message);
                messageEv.setVisibility(View.VISIBLE);
                // The divider may be absent from a layout, hence the null check.
                View messageViewDivider = rootView.findViewById(R.id.duh_message_divider);
                if (messageViewDivider != null) {
                    messageViewDivider.setVisibility(View.VISIBLE);
                }

            }
            // A lookup returns null when the layout has no such button, and that button is then
            // left unconfigured.
            TextView positiveView = rootView.findViewById(R.id.duh_sure);
            if (positiveView != null) {
                // The positive button is hidden when no text is given. The negative button instead
                // keeps its layout text.
                if (!TextUtils.isEmpty(positiveText)) {
                    positiveView.setText(positiveText);
                } else {
                    positiveView.setVisibility(View.GONE);
                }
                if (positiveTextColor != 0) {
                    // The resource id is resolved to a color here, at build time.
                    positiveView.setTextColor(context.getResources().getColor(positiveTextColor));
                }
                positiveView.setOnClickListener(v -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                    // This calls cancel rather than dismiss, so any cancel listener on the dialog
                    // also fires. The caller's listener runs first.
                    dialog.cancel();
                });
            }

            TextView negativeBtn = rootView.findViewById(R.id.duh_cancel);
            if (negativeBtn != null) {
                if (!TextUtils.isEmpty(negativeText)) {
                    negativeBtn.setText(negativeText);
                }
                // Hiding depends only on negativeVisible, not on whether text was set.
                if (!negativeVisible)
                    negativeBtn.setVisibility(View.GONE);

                negativeBtn.setOnClickListener(v -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                    dialog.cancel();
                });
            }
        }

        /**
         * The resource-id overloads resolve the string right away and delegate to the String
         * setters.
         */
        public Builder setMessage(int messageId) {
            return setMessage(context.getResources().getString(messageId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(int text, View.OnClickListener listener) {
            return setNegativeButton(context.getResources().getString(text), listener);
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Pass false to hide the negative button.
         */
        public Builder setNegativeVisiableStatue(boolean visiable){
            this.negativeVisible = visiable;
            return this;
        }

        public Builder setPositiveButton(int text, View.OnClickListener listener) {
            return setPositiveButton(context.getResources().getString(text), listener);
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         *  自定义positive的文字的颜色
         */
        public Builder setPositiveTextColor(int colorResId){
            this.positiveTextColor = colorResId;
            return this;
        }

        public Builder setTitle(int titleResId) {
            return setTitle(context.getResources().getString(titleResId));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public MessageDialog build() {
            return (MessageDialog) super.build();
        }
    }
}
