/*
 * Builds a centered invite-code dialog. The dialog shows a face-light count and the user's invite
 * code, and copies a formatted invite message to the clipboard. Callers set the count and code on
 * InviteCodeDialogBuilder, then call build(context), which reads those values once. Setters called
 * after build do not change an existing dialog. The dialog closes on back-press, outside touch, or
 * after a copy.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.dialog.CustomToast;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class InviteCodeDialog extends BaseDialog {

    /**
     * Private so that dialogs are only created through InviteCodeDialogBuilder.build.
     */
    private InviteCodeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class InviteCodeDialogBuilder {

        /**
         * Defaults to 0, so a dialog built without setFaceLightCount shows "0".
         */
        private long faceLightCount = 0L;
        private String inviteCode;

        public InviteCodeDialogBuilder() {
        }

        /**
         * If setInviteCode was never called, string concatenation and String.format both render
         * the null code as the text "null" in the brief and in the copied message.
         */
        public InviteCodeDialog build(Context context) {
            View view = View.inflate(context, R.layout.dialog_other_label_share_invite_code, null);
            final InviteCodeDialog dialog = new InviteCodeDialog(context, R.style.LabelShareDialog);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            TextView tvFaceLightCount =  view.findViewById(R.id.tv_face_light_count);
            tvFaceLightCount.setText(String.valueOf(faceLightCount));
            TextView tvSpecialInviteCode =  view.findViewById(R.id.tv_special_invite_code_brief);
            tvSpecialInviteCode.setText(context.getString(R.string.my_special_invite_code_brief) + inviteCode);
            // The copy button formats the invite code into the copy template, puts it on the
            // clipboard, shows a confirmation toast using the application context, and then
            // cancels the dialog.
            view.findViewById(R.id.tv_copy_invite_code).setOnClickListener(v->{
                SystemUtils.copyStringToClipBoard(context, String.format(context.getString(R.string.invite_code_copy_content_text), inviteCode));
                CustomToast.showToast(context.getApplicationContext(), context.getString(R.string.copy_complete), context.getString(R.string.customize_toast_message));
                dialog.cancel();
            });
            return dialog;
        }

        public InviteCodeDialogBuilder setFaceLightCount(long facelightCount) {
            this.faceLightCount = facelightCount;
            return this;
        }

        public InviteCodeDialogBuilder setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
            return this;
        }
    }
}
