/*
 * Profile-editing screen that shows the user passed in the intent and lets them change avatar,
 * nickname, signature, birthday and gender. Avatar, nickname and signature open other routed
 * screens for a result, and onActivityResult copies the returned value into the views and the
 * userHomePage bean. Birthday and gender are picked in dialogs and sent through
 * UserInfoUploadPresenter, whose callback updates the views once the server accepts the change.
 * The profileChanged flag collects accepted changes and becomes RESULT_OK or RESULT_CANCELED when
 * the user backs out. onCreate must load the user before initView and the presenter are set up.
 */
package com.alibaba.android.luffy.biz.usersetting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.facelink.widget.GenderChooseDialog;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.usersetting.presenter.UploadListener2;
import com.alibaba.android.luffy.biz.usersetting.presenter.UserInfoUploadPresenter;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * Reached through ARouter by this path; callers must put a UserHomePageBean under the "user"
 * extra, or the screen closes at once.
 */
@Route(path = "/rainbow/user/setting")
public class UserSettingActivity extends TopBarActivity {

    private SimpleDraweeView avatarView;
    private TextView nickView;
    private TextView signView;
    private TextView birthdayView;
    private TextView genderView;
    private TextView constellationView;

    private ImageView extraImageView;

    /**
     * Profile bean read from the intent; edits are written back into it, so it also seeds the nick
     * and sign editors and the birthday picker.
     */
    private UserHomePageBean userHomePage;
    /**
     * Data URI string returned by the avatar screen, empty when that screen returned no data URI.
     */
    private String avatarPath;
    private UserInfoUploadPresenter uploadPresenter;
    /**
     * Request codes passed to navigation and matched in onActivityResult, so each must stay
     * distinct from the others.
     */
    private final int REQUEST_NICK = 16;
    private final int REQUEST_AVATAR = 32;
    private final int REQUEST_BIRTHDAY = 48;
    private final int REQUEST_SIGN = 64;
    /**
     * Whether the last avatar request came back with RESULT_OK.
     */
    private boolean avatarChanged = false;
    /**
     * Set by any accepted edit or successful upload and never cleared; finishWithResult turns it
     * into the activity result.
     */
    private boolean profileChanged = false;

    // 处理各资料项的点击事件
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.aus_camera:
                    // 更换头像
                    navigateToEdit(
                            REQUEST_AVATAR, "/rainbow/face/verify", null);
                    break;
                case R.id.aus_nick:
                    navigateToEdit(REQUEST_NICK,
                            "/rainbow/user/edit/nick", userHomePage.getUserName());
                    break;
                case R.id.aus_sign:
                    // 更改个性签名
                    navigateToEdit(REQUEST_SIGN,
                            "/rainbow/user/edit/sign", userHomePage.getUserBrief());
                    break;
                case R.id.aus_birthday:
                    // 更新生日
                    showBirthdayPicker();
                    break;
                case R.id.aus_sex:
                    showGenderPicker();
                    break;
            }
        }
    };

    private void showGenderPicker() {
        // Returns without a dialog when the window is gone or the activity is finishing or
        // destroyed.
        if (getWindow() == null) return;
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Position 0 maps to "M" and any other position to "F". UserManager gets the new gender at
        // once, while the label only changes when the upload callback reports success.
        GenderChooseDialog.getInstance().setListener(position -> {
            String gender;
            if (position == 0) {
                gender = "M";
            } else {
                gender = "F";
            }
            uploadPresenter.uploadUserInfo("gender", gender);
            UserManager.getInstance().setUserGender(gender);
        }).show(getSupportFragmentManager(), "dialog");
    }

    private void initTitle() {
        setTitle(R.string.edit_user_profile);
    }

    private void navigateToEdit(int requestCode, String path, String editText) {
        // Every editor gets the upload flag and the current gender; the prefill text is added only
        // when non-empty, so a null or empty name or brief sends no extra.
        Postcard postcard = ARouter.getInstance().build(path)
                .withBoolean(
                        "extra_modify_avatar_is_upload_info", true)
                .withString("extra_update_user_avatar_gender",
                        UserManager.getInstance().getUserGender());
        if (!TextUtils.isEmpty(editText)) {
            postcard.withString("extra_recommend_edit_texts", editText);
        }
        // Starts the route for a result, so the answer comes back to onActivityResult under
        // requestCode.
        postcard.navigation(this, requestCode);
    }

    /**
     * 弹出生日选择控件
     */
    private void showBirthdayPicker() {
        int myYear;
        int myMonth;
        int myDay;
        Calendar calendar = Calendar.getInstance();
        // No dialog opens while no user is loaded; a user with no birth date opens the picker on
        // today.
        if (userHomePage == null) return;
        if (userHomePage.getUserDob() == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTimeInMillis(userHomePage.getUserDob().getTime());
        }
        myYear = calendar.get(Calendar.YEAR);
        myMonth = calendar.get(Calendar.MONTH);
        myDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(UserSettingActivity.this,
                android.R.style.Theme_DeviceDefault_Light_Dialog,
                (view, year, month, dayOfMonth) -> {
                    // Builds yyyy-MM-dd with zero-padded month and day: year Y, month index 2 and
                    // day 5 give Y-03-05, the same pattern applyUploadedField parses back.
                    StringBuilder builder = new StringBuilder();
                    //由于DatePickerDialog返回月序号是从0开始，因此需要加1
                    String strMonth = (month + 1) < 10 ? "0" + (month + 1) : Integer.toString(month + 1);
                    String strDay = dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth);
                    builder.append(year).append("-").append(strMonth).append("-").append(strDay);

                    // Only uploads here; the labels and the bean change in applyUploadedField
                    // after the server accepts.
                    uploadPresenter.uploadUserInfo("birthday", builder.toString());
                }, myYear, myMonth, myDay);
        dateDialog.show();
    }

    /**
     * 解析传递数据
     *
     * @return true-解析成功，false-解析失败
     */
    private boolean loadUserFromIntent() {
        // Null when the extra is missing, which makes onCreate finish the screen.
        userHomePage = (UserHomePageBean) getIntent().getSerializableExtra("user");
        return userHomePage != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text;
        switch (requestCode) {
            case REQUEST_AVATAR:
                // Any result other than RESULT_OK marks the avatar unchanged and leaves the view
                // alone.
                avatarChanged = resultCode == Activity.RESULT_OK;
                if (avatarChanged) {
                    String picPath = "";
                    // An OK result without a data URI still counts as a change, with an empty
                    // path.
                    if (data.getData() != null) {
                        picPath = data.getData().toString();
                    }
                    avatarPath = picPath;
                    avatarView.setImageURI(picPath);
                    // The new avatar is stored in UserManager and posted to EventBus subscribers
                    // as an AvatarInfo.
                    UserManager.getInstance().setUserAvatar(avatarPath);

                    EventBus.getDefault().post(new AvatarInfo(avatarPath));
                    profileChanged = true;
                }
                break;
            case REQUEST_NICK:
                if (resultCode == Activity.RESULT_OK) {
                    //获取用户输入的编辑框内容
                    text = data.getStringExtra("nick");
                    nickView.setText(text);
                    userHomePage.setUserName(text);
                    profileChanged = true;
                }
                break;
            case REQUEST_SIGN:
                if (resultCode == Activity.RESULT_OK) {
                    //获取用户输入的签名字符串
                    text = data.getStringExtra("sign");
                    // An empty signature shows the no_sign placeholder, while the bean still
                    // stores the empty or null text.
                    if (!TextUtils.isEmpty(text)) {
                        signView.setText(text);
                    } else {
                        signView.setText(R.string.no_sign);
                    }
                    userHomePage.setUserBrief(text);
                    profileChanged = true;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        if (profileChanged) {
            this.setResult(Activity.RESULT_OK);
        } else {
            this.setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        initTitle();
        // Without a user nothing can be shown, so the activity finishes before initView and the
        // presenter are created.
        if (!loadUserFromIntent()) {
            // 缺少用户信息不能展示数据
            finish();
            return;
        }
        initView();
        uploadPresenter = new UserInfoUploadPresenter();
        // Routes upload results back to uploadCallback; this has to happen before any picker can
        // trigger an upload.
        uploadPresenter.setView(uploadCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_LANEditProfile");
    }

    /**
     * Success applies the field to the views and marks the profile changed. On failure a toast
     * shows only when the error code is empty or is not a server business code as judged by
     * BaseVO.isServerBizErrorCode; other codes show nothing here.
     */
    private UploadListener2 uploadCallback = (success, type, url,  errorMsg, errorCode) -> {
        if (success) {
            applyUploadedField(type, url);
            profileChanged = true;
        } else {
            if (TextUtils.isEmpty(errorCode) || !BaseVO.isServerBizErrorCode(errorCode)) {
                showUploadError(errorMsg);
            }
        }
    };

    private void applyUploadedField(String type, String url) {
        // For birthday, url carries the yyyy-MM-dd string sent by the picker; it is parsed back to
        // millis to set the constellation and the bean's date, which the next picker opens on.
        if ("birthday".equals(type)) {
            birthdayView.setText(url);
            long time = StringUtils.stringToLong(url, "yyyy-MM-dd");
            constellationView.setText(TimeUtils.getConstellationByTime(time));

            if (userHomePage != null) {
                userHomePage.setUserDob(new Date(time));
            }
        } else if ("gender".equals(type)) {
            // Mirrors the picker mapping: "M" shows male and any other value shows female.
            if ("M".equals(url)) {
                genderView.setText(getString(R.string.register_info_male_text));
            } else {
                genderView.setText(getString(R.string.register_info_female_text));
            }
        }
    }

    private void showUploadError(String errorMsg) {
        runOnUiThread(() -> {
            // Posts to the UI thread so it can be called from any thread, falling back to the
            // generic failure text when errorMsg is empty.
            String msg = TextUtils.isEmpty(errorMsg) ? getString(R.string.fail_upload_userinfo) : errorMsg;
            ToastUtils.show(UserSettingActivity.this, msg, Toast.LENGTH_SHORT);
        });
    }

    private void initView() {

        avatarView = (SimpleDraweeView) findViewById(R.id.aus_avatar);
        // Loads a thumbnail URL built from the stored avatar rather than the full image.
        avatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(userHomePage.getUserAvatar()));
        findViewById(R.id.aus_camera).setOnClickListener(itemClickListener);
        findViewById(R.id.aus_nick).setOnClickListener(itemClickListener);
        findViewById(R.id.aus_sex).setOnClickListener(itemClickListener);
        findViewById(R.id.aus_sign).setOnClickListener(itemClickListener);
        findViewById(R.id.aus_birthday).setOnClickListener(itemClickListener);

        nickView = (TextView) findViewById(R.id.aus_nick_content);
        signView = (TextView) findViewById(R.id.aus_sign_content);
        birthdayView = (TextView) findViewById(R.id.aus_birthday_content);
        genderView = (TextView) findViewById(R.id.aus_sex_content);
        constellationView = (TextView) findViewById(R.id.aus_constellation_content);

        nickView.setText(userHomePage.getUserName());
        // An empty gender leaves the label as the layout sets it; any value other than "M" shows
        // female.
        if (!TextUtils.isEmpty(userHomePage.getUserGender())) {
            genderView.setText(
                    "M".equals(userHomePage.getUserGender()) ?
                            getString(R.string.register_info_male_text) :
                            getString(R.string.register_info_female_text));
        }
        // Birthday and constellation keep their layout text when no date of birth is known.
        if (userHomePage.getUserDob() != null) {
            birthdayView.setText(TimeUtils.getDateFormatTime(userHomePage.getUserDob().getTime()));
            constellationView.setText(TimeUtils.getConstellationByTime(userHomePage.getUserDob().getTime()));
        }
        String signText = userHomePage.getUserBrief();
        if (!TextUtils.isEmpty(signText)) {
            signView.setText(signText);
        } else {
            signView.setText(R.string.no_sign);
        }
    }
}
