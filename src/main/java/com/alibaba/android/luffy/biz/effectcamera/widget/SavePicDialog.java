/*
 * Centred two-button confirmation dialog for saving a picture, built through BaseDialog's builder.
 * The builder supplies the layout and the dialog instance and wires both buttons in onCreateView.
 * setNegativeButton and setPositiveButton only store listeners. Each button's handler calls its
 * listener with a null view, then cancels the dialog.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class SavePicDialog extends BaseDialog {

    public SavePicDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class SavePicDialogBuilder extends BaseDialog.Builder {

        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public SavePicDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {

            // Every dialog from this builder uses the RBDialog style.
            return new SavePicDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(final BaseDialog dialog, View v) {
            super.onCreateView(dialog, v);


            // Listeners are read from the fields at click time, so setters called after the view
            // is created still take effect.
            v.findViewById(R.id.dspwu_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        // The listener gets null rather than the clicked view, so it must not use
                        // its argument.
                        negativeListener.onClick(null);
                    }
                    // cancel() runs after the listener, so any cancel listener on the dialog fires
                    // for both buttons.
                    dialog.cancel();
                }
            });
            v.findViewById(R.id.dspwu_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        // Same contract as cancel: a null view is passed, then the dialog is
                        // cancelled.
                        positiveListener.onClick(null);
                    }
                    dialog.cancel();
                }
            });
        }

        public SavePicDialogBuilder setNegativeButton(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public SavePicDialogBuilder setPositiveButton(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        @Override
        public int getLayoutResource() {
            // The layout must contain views with ids dspwu_cancel and dspwu_sure, since
            // onCreateView looks them up without null checks.
            return R.layout.dialog_save_pic_with_userinfo;
        }
    }
}
