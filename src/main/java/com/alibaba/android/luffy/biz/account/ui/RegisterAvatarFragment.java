/*
 * Confirms a registration avatar and hands control to the host RegisterAvatarActivity. Tapping the
 * avatar or its modify link opens a face-verification screen for result, passing the current
 * avatar path and a gender code. A successful result replaces the avatar, enables the next button
 * and reports the new path to the activity. The next button moves on to the registration info
 * step. Back finishes the screen, first entering the home page when no event source was given.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.facebook.drawee.view.SimpleDraweeView;

public class RegisterAvatarFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CODE_AVATAR = 0x10;
    private static final int REQUEST_CODE_SECOND = 0x11;
    private SimpleDraweeView avatarView;
    private Button nextButton;
    private String userEventFrom;
    private String avatarPath;
    private int faceIdentifyType;
    private String gender;

    private void readArguments() {

        avatarPath = getArguments().getString("argument_register_avatar_path");
        faceIdentifyType = getArguments().getInt("extra_face_identify", 10);
        gender = getArguments().getString("argument_register_gender");
        userEventFrom = getArguments().getString("extra_user_event_from");
    }

    @Override
    protected void initViews(View view) {
        readArguments();

        avatarView = view.findViewById(R.id.iv_register_info_avatar);
        view.findViewById(R.id.fl_register_info_avatar).setOnClickListener(this);

        view.findViewById(R.id.tv_register_info_modify_avatar).setOnClickListener(this);

        view.findViewById(R.id.iv_register_back).setOnClickListener(this);

        nextButton = (Button) view.findViewById(R.id.btn_register_avatar_next);
        nextButton.setOnClickListener(this);
        // The next button stays dimmed and disabled until a new avatar comes back in
        // onActivityResult.
        nextButton.setAlpha(0.4f);
        nextButton.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_register_avatar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored, so cancelling the face screen leaves the avatar and button
        // state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_AVATAR && data != null) {
            nextButton.setAlpha(1f);
            nextButton.setEnabled(true);
            Uri avatarUri = data.getData();
            // The returned Uri is kept as a string; it becomes the path sent on the next modify
            // request and to the activity.
            avatarPath = avatarUri.toString();
            avatarView.setImageURI(avatarPath);

            ((RegisterAvatarActivity) getActivity()).updateAvatar(avatarPath);

            AnalyticsTracker.onEvent(getContext(), "register_avatarconfirm_modify_select_sucess", null);
            AnalyticsTracker.onUTPageClick("Page_LANRegPortrait", "register_avatar_modify");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_info_modify_avatar:
            case R.id.fl_register_info_avatar:
                // Only an exact "male" maps to "M"; null, "female" or any other value gives "F".
                String finalGender = "F";
                if (gender != null && gender.equals("male")) {
                    finalGender = "M";
                }

                RBActivityLauncherUtils.startForResultWith(this, ARouter.getInstance().build("/rainbow/face/verify")
                        .withBoolean("extra_modify_avatar_is_upload_info", false)
                        .withString("extra_update_user_avatar_url", avatarPath)
                        .withString("extra_update_user_avatar_gender", finalGender), REQUEST_CODE_AVATAR);

                break;
            case R.id.btn_register_avatar_next:
                AnalyticsTracker.onEvent(getContext(), "register_avatarconfirm_continue", null);

                ((RegisterAvatarActivity) getActivity()).jumpToRegisterInfoActivity();
                break;
            case R.id.iv_register_back:
                AnalyticsTracker.onEvent(getContext(), "register_avatarconfirm_back", null);

                // Without an event source the home page is started before finishing; with one, the
                // screen just finishes.
                if (TextUtils.isEmpty(userEventFrom)) {
                    RBActivityLauncherUtils.enterHomePageActivity(getActivity());
                }
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
