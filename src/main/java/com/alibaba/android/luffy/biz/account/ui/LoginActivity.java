/*
 * Drives phone-number login and mobile binding through two fragments that take turns in one
 * container. The phone fragment hands a state code and number to obtainVerificationCode, which
 * checks them and asks LoginPresenter to send a code. The presenter then calls back
 * showAuthCodeView, showErrorView, showLoginSuccessView, showLoginFailedView, bindMobile or
 * showHomePage, and each callback updates whichever fragment is current. After onCreate exactly
 * one of phoneNumberFragment and verificationFragment is non-null, because each switch method
 * clears the other. The activity is registered with EventBus from onCreate until onDestroy.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.offline.AppRunningStateEvent;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.modules.account.common.LoginContract;
import com.alibaba.android.luffy.login.account.presenter.LoginPresenter;
import com.alibaba.android.luffy.tools.PhoneUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RegProcessTrackUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.usersetting.UserSettingManager;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserProfileBean;
import com.alibaba.android.rainbow_data_remote.tools.ApiErrorCode;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login and Register by phone number method.
 */
@Route(path = "/rainbow/account/login")
public class LoginActivity extends BaseActivity implements LoginContract.LoginView{

    /**
     * Request code used when opening the register avatar page.
     */
    public static final int registerRequestCode = 16;
    /**
     * Reused buffer for the account key "stateCode-phoneNumber" sent to doOAuthSendCode; it is
     * cleared and rebuilt on each accepted request.
     */
    private StringBuilder accountKeyBuilder;
    /**
     * Non-null only while the phone fragment is shown; callbacks and onBackPressed use it to tell
     * which page is current.
     */
    private LoginPhoneFragment phoneNumberFragment;
    /**
     * Non-null only while the code-entry fragment is shown; set by switchToVerificationFragment
     * and cleared by switchToPhoneFragment.
     */
    private LoginVerificationCodeFragment verificationFragment;

    private LoginPresenter loginPresenter;

    /**
     * Read from extra_login_path with a default of 8 and passed to the phone fragment; the value 5
     * makes verifyPhoneNumber bind the mobile instead of logging in.
     */
    private int loginPath;
    /**
     * A result with this request code and RESULT_OK is passed on to the caller, and the activity
     * then finishes.
     */
    private int loginRequestCode = 50;

    /**
     * Kept without spaces and set only after PhoneUtils accepts the number; getUTPageName and both
     * fragment switches read it.
     */
    private String phoneNumber;
    private String stateCode;
    private String verifyCode;
    private boolean isWhiteStatusBar = false;
    /**
     * False only when the same number and state code are requested again without
     * needSendCodeAgain; every other accepted request sets it true.
     */
    private boolean phoneChanged = true;

    /**
     * When the "isWhite" extra is present the white status bar is applied whatever its value; the
     * boolean itself is only kept for getExtraOfWhite.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("isWhite")) {
            isWhiteStatusBar = intent.getBooleanExtra("isWhite", false);
            setWhiteStatusBar();
        } else{
            setBlackStatusBar();
        }

        loginPath = getIntent().getIntExtra("extra_login_path", 8);
    }

    /**
     * jumpToHome is passed through so that the presenter's showHomePage callback gets it back.
     */
    private void requestUserProfile(boolean jumpToHome) {
        if(loginPresenter != null){
            loginPresenter.getUserProfile(UserManager.getInstance().getUid(), jumpToHome);
        }
    }

    /**
     * Reports the "channel" query parameter of a link found in the clipboard, if any.
     */
    private void checkClipboardChannel(){
        // Returns quietly when the service, the clip, its first item or that item's text is
        // missing. For example, a first item whose query has channel=abc reports "abc" to
        // inviteCodeUseRequest.
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard == null || clipboard.getPrimaryClip() == null
                || clipboard.getPrimaryClip().getItemCount() == 0 || TextUtils.isEmpty(clipboard.getPrimaryClip().getItemAt(0).getText())) {
            return;
        }

        Uri uri = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Uri.getQueryParameter throws for opaque URIs such as "mailto:x", so that case is caught
        // and logged instead of breaking the login callback.
        try {
            String channel = uri.getQueryParameter("channel");
            if(TextUtils.isEmpty(channel)) return;
            loginPresenter.inviteCodeUseRequest(channel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("reportChannelIdRequest", "uri: " + uri.toString());
        }
    }

    /**
     * Clears the first-start flag, then takes one of two routes. With jumpToHome it opens the
     * register avatar page for request code 16 and finishes. Otherwise it loads the profile, and
     * showHomePage then enters the main page.
     */
    private void handleLoginResult(boolean jumpToHome) {
        PreferenceUtils.getInstance().savePreferences("key_first_start_app", false);

        // enter to desired activity from login or register page
        if (jumpToHome) {
            checkClipboardChannel();
            RBActivityLauncherUtils.enterRegisterAvatarActivity(this,
                    10, registerRequestCode);
            finish();
        } else {
            requestUserProfile(jumpToHome);
        }
    }

    /**
     * Launches the main page and finishes, so back does not return to login.
     */
    private void enterMainAndFinish(boolean jumpToHome){
        RBActivityLauncherUtils.enterMainActivityFromLogin(this, 0, true, jumpToHome);
        finish();
    }

    @Override
    public void bindMobile(boolean isSuccess, String phoneNumber) {
        if (isSuccess) {
            UserManager.getInstance().setAccount(phoneNumber);
            ToastUtils.show(LoginActivity.this, "Success", Toast.LENGTH_SHORT);
            finish();
        }
    }

    public boolean getExtraOfWhite() {
        return isWhiteStatusBar;
    }

    /**
     * Returns "Page_MobileLogin" once obtainVerificationCode has accepted a number, and
     * "Page_VerifyCode" before that.
     */
    @Override
    public String getUTPageName() {
        if (phoneNumber != null) {
            return "Page_MobileLogin";
        }

        return "Page_VerifyCode";
    }

    public void obtainVerificationCode(String stateCode, String phoneNumber, boolean needSendCodeAgain) {
        // An empty number resets the phone fragment's request state and shows a toast without
        // calling the presenter.
        if(TextUtils.isEmpty(phoneNumber)){
            if(phoneNumberFragment != null) phoneNumberFragment.obtainVerificationFailed();
            ToastUtils.show(this, R.string.login_check_phone_empty_text, Toast.LENGTH_SHORT);
            return;
        }

        // Spaces are stripped before validation and storage, so "12 34" is checked and kept as
        // "1234".
        if (PhoneUtils.verifyPhoneNumber(stateCode, phoneNumber.replace(" ", ""))) {
            // Compares against the previously stored pair before it is overwritten, which is why
            // phoneChanged is set ahead of the assignments below.
            if (phoneNumber.replace(" ", "").equals(this.phoneNumber) && stateCode.equals(this.stateCode) && !needSendCodeAgain) {
                this.phoneChanged = false;
            } else {
                this.phoneChanged = true;
            }
            this.stateCode = stateCode;
            this.phoneNumber = phoneNumber.replace(" ", "");

            // Created lazily and emptied before reuse. For example, state code "+86" and number
            // "1234" give the key "+86-1234".
            if (accountKeyBuilder == null) {
                accountKeyBuilder = new StringBuilder();
            }
            accountKeyBuilder.delete(0, accountKeyBuilder.length());
            accountKeyBuilder.append(this.stateCode);
            accountKeyBuilder.append("-");
            accountKeyBuilder.append(this.phoneNumber);

            // The analytics click is recorded only when a presenter exists to send the code.
            if(loginPresenter != null){
                loginPresenter.doOAuthSendCode(accountKeyBuilder.toString());
                AnalyticsTracker.onUTPageClick("Page_LANRegCode", "auth_code_send");
            }

        } else {
            if(phoneNumberFragment != null) phoneNumberFragment.obtainVerificationFailed();
            ToastUtils.show(this, R.string.login_check_phone_text, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for loginRequestCode are forwarded; all results still reach super.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The phone page is the root. Without a uid the face scene page is opened first, and then
        // this activity closes.
        if(phoneNumberFragment != null){ // root fragment
            if (TextUtils.isEmpty(UserManager.getInstance().getUid())) {
                ARouter.getInstance().build("/rainbow/account/face/scene").navigation(this);
            }
            finish();
            super.onBackPressed();
        }else if(verificationFragment != null) {
            // On the code page, back stops the countdown text and returns to the phone page,
            // carrying over the fragment's isSendCodeAgain flag.
            if (verificationFragment != null)
                verificationFragment.clearCountDownMessage();
            switchToPhoneFragment(verificationFragment.isSendCodeAgain());
        }
    }

    /**
     * Runs on the main thread for every app running state event and makes the state manager
     * recheck the network.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionStateEvent(AppRunningStateEvent event) {
        AppStateManager.getInstance().checkNetworkState(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        // Must run before switchToPhoneFragment, because loginPath goes into the phone fragment's
        // arguments.
        readIntentExtras();

        // Created before anything below can call it; all presenter callbacks come back to this
        // activity as the LoginView.
        loginPresenter = new LoginPresenter(this, this);

        EventBus.getDefault().register(this);

        // enter phone number verification page and wait user input his phone number
        this.switchToPhoneFragment(true);

        // In the monkey test environment it logs in at once with a fixed account, skipping user
        // input.
        if(RBApplication.getInstance().isMonkeyEnv()){ // fixed test account in the monkey test environment
            String tel = "00000000003", passwd = "1111";
            loginPresenter.doLogin(tel, passwd);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showAuthCodeView() {
        // Posts to the UI thread and checks isFinishing again inside, since the activity may
        // finish between the post and the run. The success goes to whichever fragment is current.
        if (this.isFinishing()) return;

        this.runOnUiThread(()->{
            if(isFinishing()) return;
            ToastUtils.show(LoginActivity.this, R.string.send_verify_code_text, Toast.LENGTH_SHORT);
            if(phoneNumberFragment != null){
                phoneNumberFragment.obtainVerificationSuccess();
            }else if(verificationFragment != null){
                verificationFragment.obtainVerificationSuccess();
            }
        });

    }

    @Override
    public void showErrorView(String error) {
        if (this.isFinishing()) return;
        // An empty message falls back to a generic error string. The current fragment is told the
        // request failed so it can leave its waiting state.
        runOnUiThread(()-> {
            if (TextUtils.isEmpty(error)) {
                ToastUtils.show(LoginActivity.this, R.string.face_link_system_error_text, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(LoginActivity.this, error, Toast.LENGTH_SHORT);
            }
            if(phoneNumberFragment != null){
                phoneNumberFragment.obtainVerificationFailed();
            }else if(verificationFragment != null){
                verificationFragment.verifyPhoneNumberFailed();
            }
        });

    }

    /**
     * Copies avatar, name, IM id, gender and the linked account from the profile into UserManager
     * before leaving for the main page.
     */
    @Override
    public void showHomePage(UserProfileBean bean, boolean jumpToHome) {
        String avatarUrl = bean.getAvatar();
        String name = bean.getName();
        String gender = bean.getGender();

        UserManager.getInstance().setUserAvatarAndName(avatarUrl, name);
        UserManager.getInstance().setImPaaSId(bean.getImpaasId());
        UserManager.getInstance().setUserGender(gender);


        UserManager.getInstance().setDingAccount(bean.getDingTalkAccount());

        this.enterMainAndFinish(jumpToHome);
    }

    @Override
    public void showUpdateProfileView(String type) {

    }

    @Override
    public void showUploadAvatarView(String url) {

    }

    /**
     * code is dereferenced, so it must be non-null. Cases are checked in order: "20011" shows an
     * appeal dialog; an invite-code error with a message shows a dialog that cannot be cancelled
     * and that clears the invite code and returns to the face scene; a non-business code shows a
     * generic server error; any other code shows the server's message.
     */
    @Override
    public void showLoginFailedView(String code, String error) {
        if (this.isFinishing()) return;

        if(verificationFragment != null) verificationFragment.verifyPhoneNumberFailed();
        if (code.equals("20011")) {
            new AppUpdateDialog.AppUpdateDialogBuilder(this)
                    .setMessage(getResources().getString(R.string.limited_login_by_illegal_text))
                    .setPositiveMessage(getResources().getString(R.string.limited_login_by_illegal_appeal))
                    .setPositiveListener((dialog, which) -> {
                        SettingActivity.openFeedbackActivity();
                        dialog.dismiss();
                    }).setNegativeListener((dialog, which) -> dialog.dismiss())
                    .create().show();
        } else if ( ApiErrorCode.isInviteCode(code) && !TextUtils.isEmpty(error) ) {
            new AppUpdateDialog.AppUpdateDialogBuilder(this)
                    .setMessage(error)
                    .hideCancelButton()
                    .setPositiveMessage(getResources().getString(R.string.sure))
                    .setPositiveListener((dialog, which) -> {
                        InviteCodeManager.getInstance().setInviteCode("");
                        ARouter.getInstance().build("/rainbow/account/face/scene").navigation(LoginActivity.this);
                        finish();
                    })
                    .canCancelable(false)
                    .create().show();
        } else if (!BaseVO.isServerBizErrorCode(code)) {
            ToastUtils.show(LoginActivity.this, R.string.login_server_error_message, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(LoginActivity.this, error, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Saves the face id, then continues in handleLoginResult. When user settings must be fetched
     * first, it continues only from that request's callback.
     */
    @Override
    public void showLoginSuccessView(String faceId, boolean jumpToHome) {
        if (this.isFinishing()) return;

        this.runOnUiThread(()->{
            if(isFinishing()) return;

            if(verificationFragment != null){
                verificationFragment.verifyPhoneNumberSuccess();
            }
            UserManager.getInstance().setFaceId(faceId);

            if(UserSettingManager.getInstance().needRequestUserSetting()) {
                UserSettingManager.getInstance().requestUserSettingGet(()-> handleLoginResult(jumpToHome));
            }else handleLoginResult(jumpToHome);
        });


    }

    /**
     * Change phone number input fragment, make it displayed
     * @param needSendCodeAgain - whether send code again to user phone
     */
    public void switchToPhoneFragment(boolean needSendCodeAgain){
        // Clears the code page reference so callbacks and back handling treat the phone page as
        // current.
        verificationFragment = null;

        this.phoneNumberFragment = new LoginPhoneFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("argument_login_send_code_again", needSendCodeAgain);
        arguments.putInt("argument_login_path", loginPath);

        // Missing values fall back to an empty number and the "+86" state code, so the fragment
        // always receives non-null strings.
        if (TextUtils.isEmpty(phoneNumber)) {
            arguments.putString("argument_login_phone_number", "");
        } else {
            arguments.putString("argument_login_phone_number", phoneNumber);
        }
        if (TextUtils.isEmpty(stateCode)) {
            arguments.putString("argument_login_state_code", "+86");
        } else {
            arguments.putString("argument_login_state_code", stateCode);
        }

        phoneNumberFragment.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_fragment_container, phoneNumberFragment);
        // commitAllowingStateLoss lets the swap happen even after the state has been saved, where
        // commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
        RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPagePhoneNumber");
    }

    /**
     * Change verification code input fragment, make it displayed
     */
    public void switchToVerificationFragment() {
        // Clears the phone page reference so later callbacks go to the code fragment.
        phoneNumberFragment = null;

        this.verificationFragment = new LoginVerificationCodeFragment();
        Bundle bundle = new Bundle();
        // Passes the number and state code stored by the last accepted obtainVerificationCode
        // call.
        bundle.putString("argument_login_phone_number", phoneNumber);
        bundle.putString("argument_login_state_code", stateCode);
        verificationFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_fragment_container, verificationFragment);
        fragmentTransaction.commitAllowingStateLoss();
        RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageVerificationCode");
    }

    /**
     * verify phone number by verificate code user input
     * @param code verification code entered by the user
     */
    public void verifyPhoneNumber(String code) {
        // Builds a fresh key from the stored state code and number, for example "+86-1234".
        // loginPath 5 sends it with the code to bindMobile; any other path logs in and records the
        // registration click.
        verifyCode = code;

        StringBuilder accountKeyBuilder = new StringBuilder();
        accountKeyBuilder.append(LoginActivity.this.stateCode);
        accountKeyBuilder.append("-");
        accountKeyBuilder.append(LoginActivity.this.phoneNumber);

        if(loginPresenter != null){
            if (loginPath == 5) {
                loginPresenter.bindMobile(accountKeyBuilder.toString(), verifyCode);
            } else {
                loginPresenter.doLogin(accountKeyBuilder.toString(), verifyCode);
                AnalyticsTracker.onUTPageClick("Page_LANRegCode", "isRegister");
            }
        }
    }
}
