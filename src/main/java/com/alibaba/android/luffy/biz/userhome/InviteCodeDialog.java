/*
 * Shows a centered dialog with a user's avatar and invite code, and a button that copies the code
 * to the clipboard. The dialog is only built through InviteCodeDialogBuilder. The builder needs
 * setFaceLightBean called before build, because build reads the bean's code and avatar directly.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.dialog.CustomToast;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.facebook.drawee.view.SimpleDraweeView;

public class InviteCodeDialog extends BaseDialog {
    /**
     * The private constructor means instances come only from the builder.
     */
    private InviteCodeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class InviteCodeDialogBuilder {

        private FaceLightBean faceLightBean;

        public InviteCodeDialogBuilder setFaceLightBean(FaceLightBean faceLightBean) {
            this.faceLightBean = faceLightBean;
            return this;
        }

        private void copyInviteCode(Context context) {
            // The code is inserted into a string template before copying. A toast on the
            // application context then confirms the copy.
            SystemUtils.copyStringToClipBoard(context, String.format(context.getString(R.string.invite_code_copy_content_text),faceLightBean.getInviteCode()));

            CustomToast.showToast(context.getApplicationContext(), context.getString(R.string.copy_complete), context.getString(R.string.customize_toast_message), false);
        }

        public InviteCodeDialog build(Context context) {
            View view = View.inflate(context, R.layout.dialog_invite_code_share, null);

            final InviteCodeDialog inviteCodeDialog = new InviteCodeDialog(context, R.style.RBDialog);
            inviteCodeDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            SimpleDraweeView iv_face_light_avatar = view.findViewById(R.id.iv_face_light_avatar);
            TextView tv_invite_code_detail = view.findViewById(R.id.tv_invite_code_detail);

            tv_invite_code_detail.setText(context.getString(R.string.special_invite_code_brief) + faceLightBean.getInviteCode());
            iv_face_light_avatar.setImageURI(faceLightBean.getAvatar());

            View tv_copy_confirm = view.findViewById(R.id.tv_copy_confirm);

            // Copies the code first, then cancels the dialog, so the confirmation toast still
            // shows after the dialog closes.
            tv_copy_confirm.setOnClickListener(v -> {
                copyInviteCode(context);
                inviteCodeDialog.cancel();
            });

            return inviteCodeDialog;
        }
    }
}
