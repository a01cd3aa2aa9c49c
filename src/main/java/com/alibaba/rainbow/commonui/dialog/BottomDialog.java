/*
 * Message dialog anchored to the bottom of the screen, built from the shared bottom dialog layout
 * with the RBDialog style.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.rainbow.commonui.R;

public class BottomDialog extends MessageDialog {
    public BottomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    public static class Builder extends MessageDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.bottom_dialog_base;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            // Creates the concrete dialog that BaseDialog.Builder.build then fills with content.
            return new BottomDialog(context, R.style.RBDialog);
        }

        @Override
        public BottomDialog build() {
            // The cast holds as long as newInstance returns a BottomDialog or a subclass of it.
            return (BottomDialog) super.build();
        }
    }
}
