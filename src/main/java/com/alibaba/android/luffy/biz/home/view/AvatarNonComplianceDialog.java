/*
 * Shows a fixed, non-cancelable avatar-compliance prompt that is configured through its nested
 * builder. The builder inflates the layout and fills it in onCreateView with the current user's
 * avatar and a tip with a highlighted part. The tip and highlight default to string resources when
 * no tip was set, and the button forwards taps to an optional listener.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.ButtonClickListener;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.facebook.drawee.view.SimpleDraweeView;

public class AvatarNonComplianceDialog extends BaseDialog {
    public AvatarNonComplianceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The dialog cannot be dismissed with Back or an outside tap, so it can be closed only by
        // code.
        setCancelable(false);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class AvatarNonComplianceDialogBuilder extends Builder {

        private String tipText;
        private String tipLightText;
        private ButtonClickListener listener;

        public AvatarNonComplianceDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            // The dialog is always created with the RBDialog style, whatever theme the caller has
            // in mind.
            return new AvatarNonComplianceDialog(context, R.style.RBDialog);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_avatar_modify_non_compliance;
        }

        @Override
        public void onCreateView(final BaseDialog dialog, View rootView) {
            if (rootView != null) {
                SimpleDraweeView imv = rootView.findViewById(R.id.iv_modify_avatar);
                String avatar = UserManager.getInstance().getUserAvatar();
                // With no stored avatar URL, the image view keeps whatever placeholder the layout
                // gives it.
                if (!TextUtils.isEmpty(avatar)) {
                    imv.setImageURI(avatar);
                }

                // Both default resources are loaded whenever tipText is empty, so a highlight set
                // without a tip is replaced too.
                if (TextUtils.isEmpty(tipText)) {
                    tipText = rootView.getContext().getString(R.string.avatar_non_compliance_tip2);
                    tipLightText = rootView.getContext().getString(R.string.avatar_non_compliance_tip2_light);
                }
                TextHighlighter tipTextHelper = new TextHighlighter(rootView.getContext(),
                        tipText, tipLightText, R.color.avatar_modify_light_text_color).fillColor();
                TextView tv = rootView.findViewById(R.id.tv_modify_avatar_tip);
                tv.setText(tipTextHelper.getResult());

                TextView btn = rootView.findViewById(R.id.tv_modify_avatar_button);
                // The listener field is read at tap time rather than captured now, so a later
                // setListener still takes effect; the handler does not dismiss the dialog itself.
                btn.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onButtonClick();
                    }
                });
            }

        }

        public AvatarNonComplianceDialogBuilder setAvatarTipString(String t1, String t2) {
            tipText = t1;
            tipLightText = t2;
            return this;
        }

        public AvatarNonComplianceDialogBuilder setListener(ButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public AvatarNonComplianceDialog build() {
            // The cast matches newInstance, which always creates an AvatarNonComplianceDialog.
            return (AvatarNonComplianceDialog) super.build();
        }
    }
}
