/*
 * Centered dialog that shows a user name and a slogan, with a confirm control and a close control.
 * The Builder stores the texts and a confirm listener, and onCreateView copies them into the
 * layout when build runs. A null or empty text leaves the layout's own text.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.rainbow.commonui.R;

public class OfficialLabelDialog extends BaseDialog {

    public OfficialLabelDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder extends BaseDialog.Builder {
        /**
         * Accepting CharSequence lets styled text be passed to the TextViews.
         */
        private CharSequence userName;
        private CharSequence slogan;
        private View.OnClickListener confirmListener;

        public Builder(Context context) {
            super(context);
        }

        public int getLayoutResource() {
            return R.layout.official_label_tips_dialog;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new OfficialLabelDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View rootView) {
            super.onCreateView(dialog, rootView);
            if (!TextUtils.isEmpty(userName)) {
                ((TextView) rootView.findViewById(R.id.official_label_hi)).setText(userName);
            }
            if (!TextUtils.isEmpty(slogan)) {
                ((TextView) rootView.findViewById(R.id.official_label_slogan)).setText(slogan);
            }
            rootView.findViewById(R.id.official_label_confirm).setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                    dialog.cancel();
                }
            });

            // The close control cancels the dialog whether or not any listener is set.
            rootView.findViewById(R.id.official_label_close).setOnClickListener(v -> dialog.cancel());
        }

        /**
         * The setters return the Builder for chaining and must be called before build.
         */
        public Builder setConfirmClickListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setSlogan(CharSequence slogan) {
            this.slogan = slogan;
            return this;
        }

        public Builder setUserName(CharSequence userName) {
            this.userName = userName;
            return this;
        }

        @Override
        public OfficialLabelDialog build() {
            return (OfficialLabelDialog) super.build();
        }
    }
}
