/*
 * Shows a full-screen guide dialog with sample avatar photos and a title, picking a female or male
 * set of images and texts from the gender given to the builder. The builder supplies the layout
 * and theme, and onCreateView wires the cancel button and fills the views. The gender is read
 * inside onCreateView, so setGender should be called before the view is created. Back press and
 * outside touches are turned off, so the cancel button is how this code closes it.
 */
package com.alibaba.android.luffy.biz.faceverify.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

/**
 * Dialog class whose size and placement come from the overrides below; its content is built by the
 * nested Builder.
 */
public class AvatarGuideDialog extends BaseDialog {
    public AvatarGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getWidth() {
        // Width and height both match the parent, so the window covers the screen and the layout
        // decides where its content sits.
        return android.view.WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return android.view.WindowManager.LayoutParams.MATCH_PARENT;
    }

    public static class Builder extends BaseDialog.Builder {
        /**
         * Stays null until setGender is called; null, an empty string or "F" selects the female
         * set.
         */
        private String gender;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            // The dialog is created with the face-link dialog theme, which is the instance that
            // build later casts back.
            return new AvatarGuideDialog(context, R.style.Theme_FaceLink_DialogFragment);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View rootView) {
            super.onCreateView(dialog, rootView);
            Context context = rootView.getContext();
            // The animation style is set on the window's attributes, so it affects how this
            // dialog's window enters and leaves.
            dialog.getWindow().getAttributes().windowAnimations = R.style.star_dialog_animation;
            Button buttonCancel = rootView.findViewById(R.id.button_cancel);
            buttonCancel.setOnClickListener(v -> {
                // The cancel button simply dismisses the dialog; nothing is reported back to the
                // caller.
                dialog.dismiss();
            });
            TextView title = rootView.findViewById(R.id.tv_avatar_guide_title);
            ImageView iv_shelter = rootView.findViewById(R.id.iv_avatar_guide_shelter);
            ImageView iv_perfect = rootView.findViewById(R.id.iv_avatar_guide_perfect);
            ImageView iv_big = rootView.findViewById(R.id.iv_avatar_guide_big);
            TextView tv_big = rootView.findViewById(R.id.tv_avatar_guide_big);
            // For example, gender null or "F" shows the beauty subtitle and female pictures, while
            // "M" or any other non-empty value falls to the else branch with the handsome subtitle
            // and male pictures.
            if (TextUtils.isEmpty(gender) || "F".equals(gender)) {
                // The subtitle string is a format pattern whose placeholder is filled with a
                // second string resource.
                title.setText(String.format(context.getString(R.string.avatar_change_dialog_sub_title), context.getString(R.string.avatar_change_dialog_sub_beauty)));
                iv_shelter.setImageResource(R.drawable.ico_avatar_guide_shelter_female);
                iv_perfect.setImageResource(R.drawable.ico_avatar_guide_perfect_female);
                iv_big.setImageResource(R.drawable.ico_avatar_guide_big_female);
                tv_big.setText(R.string.avatar_change_error_female_text);
            } else {
                title.setText(String.format(context.getString(R.string.avatar_change_dialog_sub_title), context.getString(R.string.avatar_change_dialog_sub_handsome)));
                iv_shelter.setImageResource(R.drawable.ico_avatar_guide_shelter_male);
                iv_perfect.setImageResource(R.drawable.ico_avatar_guide_perfect_male);
                iv_big.setImageResource(R.drawable.ico_avatar_guide_big_male);
                tv_big.setText(R.string.avatar_change_error_male_text);
            }
            // Both cancel paths are disabled so a tap outside or the back key cannot close the
            // guide.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Returns this builder so the call can be chained before build.
         */
        public AvatarGuideDialog.Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_avatar_change_guide;
        }

        @Override
        public AvatarGuideDialog build() {
            // The cast relies on super.build returning the instance made by newInstance, which is
            // always an AvatarGuideDialog here.
            return (AvatarGuideDialog) super.build();
        }
    }
}
