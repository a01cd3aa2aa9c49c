/*
 * Builds a centered, full-screen confirmation dialog with save-and-exit, exit-without-save and
 * close buttons. The Builder stores the two callbacks, and onCreateView binds them to the layout's
 * buttons. onCreateView also turns off both back-key and outside-touch cancellation, so the dialog
 * closes only through these buttons.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class ExitMultiModeDialog extends BaseDialog {

    public ExitMultiModeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setFullScreenDialog();
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder extends BaseDialog.Builder {
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new ExitMultiModeDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View contentView) {
            super.onCreateView(dialog, contentView);
            contentView.findViewById(R.id.btn_exit_save).setOnClickListener(
                    view -> {
                        // The dialog closes only when a positive listener was set; without one,
                        // this button does nothing.
                        if (positiveListener != null) {
                            positiveListener.onClick(view);
                            dialog.dismiss();
                        }
                    }
            );
            contentView.findViewById(R.id.tv_exit_not_save).setOnClickListener(
                    view -> {
                        // Same rule as the save button: with no negative listener, the click is
                        // ignored and the dialog stays open.
                        if (negativeListener != null) {
                            negativeListener.onClick(view);
                            dialog.dismiss();
                        }
                    }
            );
            // Close dismisses without calling either listener.
            contentView.findViewById(R.id.btn_close).setOnClickListener(
                    view -> {
                        dialog.dismiss();
                    }
            );
            // Because both cancel paths are off, the three buttons are the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_exit_multi_mode_layout;
        }

        public Builder setNegativeClickListener(View.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setPositiveClickListener(View.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        @Override
        public ExitMultiModeDialog build() {
            return (ExitMultiModeDialog) super.build();
        }
    }
}
