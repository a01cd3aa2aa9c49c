/*
 * A centered dialog that can't be cancelled and closes only through its next button, which first
 * runs the caller's listener. Its builder sets 50dp side margins and uses the
 * dialog_update_face_info layout.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class UpdateFaceDialog extends BaseDialog {
    public UpdateFaceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Calls BaseDialog's setFullScreenDialog from the constructor, so every instance is built
        // with it set.
        setFullScreenDialog();
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class UpdateFaceDialogBuilder extends BaseDialog.Builder{
        private View.OnClickListener positiveListener;

        public UpdateFaceDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public int getMarginEnd() {
            // 50dp is converted to pixels for the screen density on each call; start and end use
            // the same value.
            return DisplayUtils.dp2px(50);
        }

        @Override
        public int getMarginStart() {
            return DisplayUtils.dp2px(50);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new UpdateFaceDialog(context,R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View contentView) {
            super.onCreateView(dialog, contentView);
            View nextButton = contentView.findViewById(R.id.tv_update_face_button_next);
            // The dialog closes only after the listener runs; with no listener set, a tap does
            // nothing.
            nextButton.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                    dialog.dismiss();
                }
            });
            // Back presses and outside taps are blocked, so the next button is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        public UpdateFaceDialogBuilder setPositiveClickListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        @Override
        public UpdateFaceDialog build(){
            return (UpdateFaceDialog) super.build();
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_update_face_info;
        }
    }
}
