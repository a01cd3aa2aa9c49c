/*
 * A centered MessageDialog whose builder differs from the base only in two ways: it uses the
 * tips_dialog layout and creates a TipsDialog with the RBDialog theme. build() narrows the base
 * result to TipsDialog.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.rainbow.commonui.R;

public class TipsDialog extends MessageDialog {

    public TipsDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends MessageDialog.Builder{

        public Builder(Context context) {
            super(context);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.tips_dialog;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new TipsDialog(context,R.style.RBDialog);
        }

        @Override
        public TipsDialog build() {
            return (TipsDialog) super.build();
        }
    }

    @Override
    protected int getGravity() {
        // Centered, unlike SingleLabelSelectDialog, which anchors to the bottom.
        return Gravity.CENTER;
    }
}
