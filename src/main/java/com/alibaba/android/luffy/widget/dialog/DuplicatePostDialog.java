/*
 * A centered dialog asking whether to go on with a post, showing a preview image of the media. Its
 * builder stores the two click listeners and a preview URI. onCreateView wires the buttons and
 * loads the preview into a SimpleDraweeView, and the dialog can be closed only through its
 * buttons.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.facebook.drawee.view.SimpleDraweeView;

public class DuplicatePostDialog extends BaseDialog {

    public DuplicatePostDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class DuplicatePostDialogBuilder extends BaseDialog.Builder{

        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private String previewUrl;

        public DuplicatePostDialogBuilder(Context context) {
            super(context);
        }

        public String getPreview(MediaBean mediaBean){
            if (mediaBean == null) return "";
            String uri = "";
            switch (mediaBean.getType()){
                case 16:
                    uri = mediaBean.getPath();
                    break;
                case 17:
                    uri = mediaBean.getPreviewPath();
                    break;
            }
            if (!TextUtils.isEmpty(uri) && !uri.startsWith("file://")){
                return "file://"+uri;
            }
            return uri;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new DuplicatePostDialog(context,R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View contentView) {
            super.onCreateView(dialog, contentView);
            Button continuePublish = contentView.findViewById(R.id.dupl_post_continue);
            View waiting = contentView.findViewById(R.id.dupl_waiting);
            // Continuing swaps the button for the waiting view and closes the dialog one second
            // later, posted on the content view, so the waiting state stays visible meanwhile.
            continuePublish.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                continuePublish.setVisibility(View.GONE);
                waiting.setVisibility(View.VISIBLE);
                contentView.postDelayed(dialog::dismiss,1000);
            });

            contentView.findViewById(R.id.dupl_post_next_time).setOnClickListener(v -> {
                if (negativeListener != null) negativeListener.onClick(v);
                dialog.dismiss();
            });

            SimpleDraweeView previewView = contentView.findViewById(R.id.dupl_post_content);
            previewView.setImageURI(previewUrl);
            // Back presses and outside taps are both blocked, leaving the two buttons as the only
            // ways to close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        public DuplicatePostDialogBuilder setNegativeClickListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public DuplicatePostDialogBuilder setPositiveClickListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * The URI is derived here, when the setter runs, and onCreateView reads the stored result.
         */
        public DuplicatePostDialogBuilder setPreviewMedia(MediaBean media){
            this.previewUrl = getPreview(media);
            return this;
        }
        @Override
        public DuplicatePostDialog build(){
            return (DuplicatePostDialog) super.build();
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_unfinished_post_layout;
        }
    }
}
