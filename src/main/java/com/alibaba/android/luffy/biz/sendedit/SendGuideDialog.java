/*
 * A centered dialog that shows one local picture with cancel and confirm buttons. Callers set the
 * picture path and the two click listeners on Builder. onCreateView then loads the picture and
 * sends both buttons to one listener, which calls whichever callback matches the clicked id.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.facebook.drawee.view.SimpleDraweeView;

public class SendGuideDialog extends BaseDialog {

    public SendGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder extends BaseDialog.Builder {
        View.OnClickListener cancelListener;
        View.OnClickListener sureListener;
        String picUrl;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            SendGuideDialog dialog = new SendGuideDialog(context, R.style.RBDialog);
            // Neither a touch outside nor the back key closes it, so the button callbacks decide
            // what happens next, including whether the dialog is dismissed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onCreateView(BaseDialog dialog, View rootView) {
            SimpleDraweeView imageView = rootView.findViewById(R.id.dsg_pic);
            imageView.setImageURI(Uri.parse("file://" + picUrl));
            TextView cancelView = rootView.findViewById(R.id.dsg_cancel);
            TextView sureView = rootView.findViewById(R.id.dsg_sure);
            cancelView.setOnClickListener(buttonClickListener);
            sureView.setOnClickListener(buttonClickListener);
        }


        private View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A button whose callback was left null does nothing when tapped.
                if (view.getId() == R.id.dsg_cancel) {
                    if (cancelListener != null) {
                        cancelListener.onClick(view);
                    }
                } else if (view.getId() == R.id.dsg_sure) {
                    if (sureListener != null) {
                        sureListener.onClick(view);
                    }
                }
            }
        };

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_send_guide;
        }

        public Builder setListener(View.OnClickListener sureListener, View.OnClickListener cancelListener) {
            this.sureListener = sureListener;
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setPicUrl(String picUrl) {
            this.picUrl = picUrl;
            return this;
        }


        @Override
        public SendGuideDialog build() {
            // The cast holds as long as the base build returns the dialog made by newInstance.
            return (SendGuideDialog) super.build();
        }
    }
}
