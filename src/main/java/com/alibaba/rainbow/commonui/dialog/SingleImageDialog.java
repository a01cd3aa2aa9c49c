package com.alibaba.rainbow.commonui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class SingleImageDialog extends BaseDialog {

    public SingleImageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 对话框的高度
     */
    @Override
    public int getHeight() {
        // The size is a constant converted from dp to pixels, so the dialog never adapts to the
        // loaded image's own proportions.
        return DisplayUtils.dp2px(420f);
    }

    /**
     * 对话框的宽度
     */
    @Override
    public int getWidth() {
        return DisplayUtils.dp2px(305f);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder extends BaseDialog.Builder{

        private int imageResId;
        private String imageUrl;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.single_image_dialog;
        }

        @Override
        public BaseDialog newInstance(Context context) {
           return new SingleImageDialog(context, R.style.RBDialog);
        }

        /**
         * 子类绘制界面必须重写该方法实现自己的View
         *
         * @param dialog        BaseDialog实现类
         * @param rootView      View的根节点
         */
        @Override
        public void onCreateView(final BaseDialog dialog, View rootView) {
            SimpleDraweeView sidDrawee = rootView.findViewById(R.id.sid_drawee);
            // Zero means no resource was set, since an unset int field stays 0; with both setters
            // called, the resource id takes precedence over the URL.
            if (imageResId!=0) {
                sidDrawee.setImageURI("res://drawable/" + imageResId);
            }else {
                sidDrawee.setImageURI(imageUrl);
            }
            // Uses cancel rather than dismiss, so closing counts as a cancellation and reaches any
            // cancel listener the dialog has before it is dismissed.
            rootView.findViewById(R.id.sid_close).setOnClickListener(v -> {dialog.cancel();});
        }

        /**
         * Any non-zero id set here overrides a URL given through setImageUrl, whatever order the
         * two calls come in.
         */
        public Builder setImageSrc(int imageResId){
            this.imageResId = imageResId;
            return this;
        }

        public Builder setImageUrl(String imagrUrl){
            this.imageUrl = imagrUrl;
            return this;
        }

        @Override
        public SingleImageDialog build() {
            return (SingleImageDialog) super.build();
        }
    }
}
