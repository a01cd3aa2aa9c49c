/*
 * Gives the BaseDialog scheme a centered form: the dialog uses Gravity.CENTER, and its Builder
 * creates it with the RBDialog style and the alert_dialog layout.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import android.view.Gravity;

import com.alibaba.android.luffy.R;

public class RBAlertDialog extends BaseDialog {

    private final Context mContext;

    public RBAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        this.mContext = context;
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
        public BaseDialog newInstance(Context context) {
            return new RBAlertDialog(context, R.style.RBDialog);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.alert_dialog;
        }

        /**
         * Returns the result of build() as an RBAlertDialog; the cast holds because newInstance
         * here always creates one.
         */
        public RBAlertDialog Build() {
            return (RBAlertDialog) super.build();
        }
    }
}
