/*
 * Shows a title-less, full-width, centered prompt dialog configured through a Builder. The Builder
 * collects a message, up to two buttons with click listeners, the cancel behaviour, and colours
 * read from resources. build() passes the Builder to the constructor, which inflates the layout,
 * hides every part whose text is empty, wires the buttons and shows the dialog at once. Listeners
 * receive the Dialog so that they can dismiss it.
 */
package com.alibaba.security.biometrics.build;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.security.biometrics.facelivenesssdk.R;

/**
 * <pre>
 *
 * @tips 用户提示信息对话框
 */
public class FaceDialog {
    /**
     * Kept only for the button handlers; there is no accessor, so dismissal happens through the
     * Dialog passed to the listeners.
     */
    private Dialog dialog;

    /** 设置dialog参数，如，大小/颜色/按钮/触摸等状态，更新UI界面内容 */
    public FaceDialog(final FaceDialog.Builder builder) {
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(builder.context).inflate(R.layout.face_dialog, null);
        dialog.setContentView(view);
        // 设置布局参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only width, height and gravity change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        // 设置控件
        TextView contentText = (TextView) view.findViewById(R.id.abfl_dialog_content_text);
        Button positiveBtn = (Button) view.findViewById(R.id.abfl_dialog_positive_btn);
        Button negativeBtn = (Button) view.findViewById(R.id.abfl_dialog_negative_btn);
        // 设置颜色主题
        contentText.setTextColor(builder.contentColor);
        positiveBtn.setTextColor(builder.positiveColor);
        negativeBtn.setTextColor(builder.negativeColor);
        // 设置布局状态
        if (TextUtils.isEmpty(builder.message)) {
            // A null or empty message sets the text view to GONE, so it takes no layout space.
            // Each button follows the same rule for its own text.
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(builder.message);
        }
        if (TextUtils.isEmpty(builder.positiveText)) {
            positiveBtn.setVisibility(View.GONE);
        } else {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(builder.positiveText);
            // A click only calls the listener; the dialog stays open unless the listener dismisses
            // it.
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.positiveListener.onPositiveClick(dialog);
                }
            });
        }
        if (TextUtils.isEmpty(builder.negativeText)) {
            negativeBtn.setVisibility(View.GONE);
        } else {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(builder.negativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.negativeListener.onNegativeClick(dialog);
                }
            });
        }
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // The dialog is shown inside the constructor, so each build() call creates and displays a
        // separate dialog.
        dialog.show();
    }

    /**
     * Every setter returns the same Builder for chaining. A button that is never set keeps empty
     * text and a no-op listener, so it stays hidden.
     */
    public static class Builder {
        /** 用户状态提示 */
        private String message;
        /** 弹出框是否可取消 */
        private boolean cancelable = true;
        /**
         * By default the back key cancels the dialog, but a touch outside it does not.
         */
        private boolean canceledOnTouchOutside = false;
        /** 弹出框上正确信息 */
        private String positiveText = "";
        private PositiveClickListener positiveListener = new PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {

            }
        };
        /** 弹出框上错误信息 */
        private String negativeText = "";
        private NegativeClickListener negativeListener = new NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {

            }
        };
        private int contentColor;
        private int positiveColor;
        private int negativeColor;

        /**
         * Used to create the Dialog, to inflate the layout, and to resolve the three colours once
         * in the constructor.
         */
        private Context context;

        /** 通过ContextCompat.getColor方法获取R.color.XXX获取具体颜色*/
        public Builder(Context context) {
            this.context = context;
            this.contentColor = ContextCompat.getColor(context, R.color.ab_face_dialog_content);
            this.positiveColor = ContextCompat.getColor(context, R.color.ab_face_dialog_positive);
            this.negativeColor = ContextCompat.getColor(context, R.color.ab_face_dialog_negative);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Empty text hides the negative button whatever listener is given.
         */
        public Builder setNegativeButton(String negativeText, NegativeClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, PositiveClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Both flags are applied when the dialog is built, cancelable first.
         */
        public Builder setCancelable(boolean cancelable, boolean canceledOnTouchOutside) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * The Builder is read only here, so setter calls made afterwards do not change a dialog
         * already built.
         */
        public FaceDialog build() {
            return new FaceDialog(this);
        }
    }

    /** 提示信息函数调用后，基础接口返回函数 */
    public interface PositiveClickListener {
        void onPositiveClick(Dialog dialog);
    }

    public interface NegativeClickListener {
        void onNegativeClick(Dialog dialog);
    }
}
