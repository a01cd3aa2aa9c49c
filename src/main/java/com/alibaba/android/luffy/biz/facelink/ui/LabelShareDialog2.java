/*
 * Builds a fixed-width share dialog with three states, chosen from whether the user is lit and
 * whether that is public. LabelShareDialogBuilder collects the two flags and a face-light count,
 * then build(context) inflates the layout and sets each section's visibility once. The show
 * override skips showing when the window is missing or the host Activity is finishing or
 * destroyed. Otherwise it sizes the window before delegating to Dialog.show. Only the buttons can
 * close the dialog, because back-press and outside touch are disabled.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.CustomToast;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class LabelShareDialog2 extends Dialog {
    /**
     * Kept so that show can check whether an Activity context is still alive.
     */
    private Context context;

    @Override
    public void show() {
        // Returning early avoids showing a window for a dead Activity; in that case the call is a
        // silent no-op.
        Window dialogWindow = getWindow();
        if (dialogWindow == null) return;
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()){
                return;
            }
        }

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 80dp. For example, a 1080px-wide screen at density 3
        // gives 1080 − 240 = 840px; height wraps content.
        lp.width = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(80);
        dialogWindow.setAttributes(lp);
        super.show();
    }

    /**
     * Private; instances come only from LabelShareDialogBuilder.build.
     */
    private LabelShareDialog2(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static class LabelShareDialogBuilder {
        private boolean userLighted;
        private boolean disclosed;
        private long faceLightCount = 0L;

        public LabelShareDialogBuilder() {
        }

        public LabelShareDialog2 build(Context context) {
            View view = View.inflate(context, R.layout.dialog_other_label_share, null);
            final LabelShareDialog2 dialog = new LabelShareDialog2(context, R.style.LabelShareDialog);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ImageView ivAddLabelTip = view.findViewById(R.id.iv_other_add_label_tip);
            TextView tvTellTa = view.findViewById(R.id.tv_other_label_tell_ta);
            LinearLayout llOperate = view.findViewById(R.id.ll_other_label_share_operate);
            TextView tvCancel = view.findViewById(R.id.tv_other_label_share_cancel);
            tvCancel.setOnClickListener(v -> dialog.cancel());
            TextView tvCopy = view.findViewById(R.id.tv_other_label_share_confirm);
            // Fills the share template with the current user's name from UserManager, copies it,
            // shows a toast, then closes the dialog.
            tvCopy.setOnClickListener(v -> {
                SystemUtils.copyStringToClipBoard(context, String.format(context.getString(R.string.share_label_sms_text), UserManager.getInstance().getUserName()));
                CustomToast.showToast(context.getApplicationContext(), context.getString(R.string.copy_complete), context.getString(R.string.customize_toast_message));
                dialog.cancel();
            });
            TextView tvIKnow = view.findViewById(R.id.tv_other_label_share_ok);
            tvIKnow.setOnClickListener(v -> dialog.cancel());
            LinearLayout llFaceLightLayout = view.findViewById(R.id.ll_face_light_layout);
            TextView tvFaceLightCount =  view.findViewById(R.id.tv_face_light_count);
            if (!userLighted) {
                llFaceLightLayout.setVisibility(View.GONE);
                ivAddLabelTip.setVisibility(View.VISIBLE);
                llOperate.setVisibility(View.VISIBLE);
                tvTellTa.setVisibility(View.VISIBLE);
            }else{
                llFaceLightLayout.setVisibility(View.VISIBLE);
                ivAddLabelTip.setVisibility(View.GONE);
                tvFaceLightCount.setText(String.valueOf(faceLightCount));
                // Loads the count font from assets on every build; the asset file must exist or
                // createFromAsset fails.
                tvFaceLightCount.setTypeface(Typeface.createFromAsset(tvFaceLightCount.getContext().getAssets(),"dinpro_medium_13936.ttf"));
                if (disclosed){//已点亮且已公开
                    tvIKnow.setVisibility(View.GONE);
                    llOperate.setVisibility(View.VISIBLE);
                    tvTellTa.setVisibility(View.VISIBLE);
                } else {//已点亮未公开
                    tvIKnow.setVisibility(View.VISIBLE);
                    llOperate.setVisibility(View.GONE);
                    tvTellTa.setVisibility(View.GONE);
                }
            }
            return dialog;
        }

        /**
         * Each setter only stores its value and returns the builder for chaining; build reads the
         * values, so set them first.
         */
        public LabelShareDialogBuilder isUserLighted(boolean isUserLighted) {
            userLighted = isUserLighted;
            return this;
        }

        public LabelShareDialogBuilder setDisclose(boolean disclose) {
            disclosed = disclose;
            return this;
        }

        public LabelShareDialogBuilder setFaceLightCount(long facelightCount) {
            faceLightCount = facelightCount;
            return this;
        }
    }
}
