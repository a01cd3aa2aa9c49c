/*
 * Shows a centered, non-cancelable dialog that asks the user to start or refuse identity
 * validation. The Builder inflates dialog_replenish_info and gives it 50dp side margins. Each of
 * the two buttons posts a ValidationResult on the default EventBus, true for start and false for
 * refuse, then dismisses the dialog. The answer is delivered only through EventBus, so a
 * subscriber must be registered to receive it.
 */
package com.alibaba.android.luffy.biz.account.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.face.event.ValidationResult;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

import org.greenrobot.eventbus.EventBus;

public class IdentifyDialog extends BaseDialog {

    public IdentifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // With cancel off, back and outside touches do not close it, so the user answers with one
        // of the buttons.
        setCancelable(false);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder extends BaseDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_replenish_info;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new IdentifyDialog(context, R.style.RBDialog);
        }

        @Override
        public int getMarginStart() {
            return DisplayUtils.dp2px(50.0F);
        }

        @Override
        public int getMarginEnd() {
            return DisplayUtils.dp2px(50.0F);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View root) {
            super.onCreateView(dialog, root);
            // With no inflated root no listeners are attached, and the buttons would do nothing.
            if (root == null) {
                return;
            }

            TextView startButton = root.findViewById(R.id.tv_identify_start_button);
            TextView refuseButton = root.findViewById(R.id.tv_identify_refuse_button);

            startButton.setOnClickListener(v -> {
                // The event is posted before dismiss, so subscribers receive the answer while the
                // dialog is still attached.
                EventBus.getDefault().post(new ValidationResult(true));
                dialog.dismiss();
            });

            refuseButton.setOnClickListener(v -> {
                EventBus.getDefault().post(new ValidationResult(false));
                dialog.dismiss();
            });


        }

        @Override
        public IdentifyDialog build() {
            // The cast holds because newInstance creates an IdentifyDialog.
            return (IdentifyDialog) super.build();
        }
    }
}
