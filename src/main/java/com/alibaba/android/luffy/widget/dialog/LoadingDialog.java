/*
 * Shows a centered, non-cancelable loading dialog from layout_loading_dialog, with the screen
 * behind it left undimmed. It is created through the Builder's Build().
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class LoadingDialog extends BaseDialog {
    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        // The dim amount is changed only when a window exists; otherwise the constructor just
        // makes the dialog non-cancelable.
        if (getWindow() != null) {
            getWindow().setDimAmount(0f);
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder extends BaseDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public LoadingDialog Build() {
            return (LoadingDialog) super.build();
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new LoadingDialog(context, R.style.RBDialog);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.layout_loading_dialog;
        }
    }
}
