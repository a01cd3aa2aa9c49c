/*
 * Runs phone-number login and registration in one activity. It swaps a phone-entry fragment and a
 * code-entry fragment in a single container and serves as the AccountContract view that
 * AccountPresenter calls back. The number is validated and normalized here; path 1 then checks
 * whether it is registered, and other paths send a code. The entered code goes to doLogin, or to
 * bindMobile on path 5. Presenter callbacks re-post to the UI thread, and loginPath with the
 * intent's face data picks face identification, avatar registration, a profile update or the main
 * page. profileUpdated and faceBound join the face-bind and profile-update results.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.account.contract.AccountContract;
import com.alibaba.android.luffy.biz.account.model.UserProfile;
import com.alibaba.android.luffy.biz.account.presenter.AccountPresenter;
import com.alibaba.android.luffy.biz.facelink.manager.FaceLinkManager;
import com.alibaba.android.luffy.biz.offline.OfflineManager;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.remoteconfig.RemoteConfigManager;
import com.alibaba.android.luffy.tools.PhoneUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.ConfirmDialog;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginNewActivity extends BaseActivity implements AccountContract.View {

    /**
     * Set only from the "isWhite" extra; read back through getExtraOfWhite.
     */
    private boolean whiteStatusBar = false;

    /**
     * Chooses the branches in obtainVerificationCode, verifyPhoneNumber and handleLoginSuccess. If
     * the extra is missing it stays 0, and handleLoginSuccess then routes nowhere after a
     * successful login.
     */
    private int loginPath;

    /**
     * One half of a two-flag join with faceBound: whichever of showUpdateProfileView and
     * showBindFaceUrlView arrives second runs the completion steps. showErrorView and
     * showLoginFailedView clear both flags.
     */
    private boolean profileUpdated = false;

    private boolean faceBound = false;

    /**
     * False only when the same normalized number and state code are submitted again without a
     * resend request, in which case no new code is requested.
     */
    private boolean needSendCode = true;

    /**
     * The switch methods null one fragment field before creating the other, so callbacks and
     * onBackPressed can test which field is non-null to tell which screen is showing.
     */
    private PhoneNumberFragment phoneFragment;
    private VerificationCodeFragment verificationFragment;
    private long userId;
    private String faceId;
    /**
     * If this does not start with "http", it is uploaded through uploadAvatar first, and
     * showUploadAvatarView then replaces it with the server URL.
     */
    private String remoteFaceUrl; // the url of the face
    private String liveFaceUrl; // the url of the face
    private String stateCode;
    private String phoneNumber;
    private String verificationCode;
    private String pendingToken;
    private String registerGender;
    private int registerBeauty;
    private List<String> registerAttributeTags;
    /**
     * showUploadAvatarView overwrites element 0 with the uploaded avatar URL before the list is
     * sent to updateProfile.
     */
    private List<String> updateProfileInfo;
    private int impressionCount;

    private AccountPresenter accountPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        initStatusBar();
        // Must run before switchToPhoneFragment, because the fragment arguments include loginPath.
        readIntentExtras();
        accountPresenter = new AccountPresenter(this, this);
        EventBus.getDefault().register(this);
        switchToPhoneFragment(true);

        // When isMonkeyEnv reports true, a login starts at once with a fixed account and code,
        // bypassing the phone screens.
        if (RBApplication.getInstance().isMonkeyEnv()) {
            accountPresenter.doLogin("00000000003", "1111");
        }
    }

    private void initStatusBar() {
        Intent intent = getIntent();
        // The presence of the extra, not its value, selects setWhiteStatusBar. The value is only
        // stored for getExtraOfWhite.
        if (intent.hasExtra("isWhite")) {
            whiteStatusBar = intent.getBooleanExtra("isWhite", false);
            setWhiteStatusBar();
        } else {
            setBlackStatusBar();
        }
    }

    public boolean getExtraOfWhite() {
        return whiteStatusBar;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras leave the numeric fields at 0 and the string and list fields null. A
        // userId of 0 is what later lets copyFaceToUser run.
        userId = intent.getLongExtra("extra_user_id", 0);
        faceId = intent.getStringExtra("extra_face_id");
        remoteFaceUrl = intent.getStringExtra("extra_remote_face_url");
        liveFaceUrl = intent.getStringExtra("extra_live_face_url");
        loginPath = intent.getIntExtra("extra_login_path", 0);
        registerBeauty = intent.getIntExtra("extra_register_info_beauty", 0);
        registerGender = intent.getStringExtra("extra_register_info_gender");
        registerAttributeTags = intent.getStringArrayListExtra(
            "extra_register_info_attribute_tags");
        updateProfileInfo = intent.getStringArrayListExtra(
            "extra_login_update_profile_info");
        impressionCount = intent.getIntExtra(
            "extra_register_impression_count", 0);
    }

    /**
     * Pre-fills the form with the last stored number and state code, falling back to "" and "+86".
     * commitAllowingStateLoss lets the swap go through even after instance state has been saved,
     * at the risk of the change not surviving a restore.
     */
    public void switchToPhoneFragment(boolean send_again) {
        verificationFragment = null;
        phoneFragment = new PhoneNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("argument_login_send_code_again", send_again);
        bundle.putInt("argument_login_path", loginPath);
        if (TextUtils.isEmpty(phoneNumber)) {
            bundle.putString("argument_login_phone_number", "");
        } else {
            bundle.putString("argument_login_phone_number", phoneNumber);
        }
        if (TextUtils.isEmpty(stateCode)) {
            bundle.putString("argument_login_state_code", "+86");
        } else {
            bundle.putString("argument_login_state_code", stateCode);
        }
        phoneFragment.setArguments(bundle);
        final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.login_fragment_container, phoneFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Passes phoneNumber and stateCode unchanged, with no defaults, so obtainVerificationCode is
     * expected to have set them first.
     */
    public void switchToVerificationFragment() {
        phoneFragment = null;
        verificationFragment = new VerificationCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("argument_login_path", loginPath);
        bundle.putString("argument_login_phone_number", phoneNumber);
        bundle.putString("argument_login_state_code", stateCode);

        verificationFragment.setArguments(bundle);
        final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.login_fragment_container, verificationFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Example: state "+86" and input "12 34" are stripped to "1234", stored, and sent as the
     * account "+86-1234". An empty or invalid number marks the phone fragment failed and shows a
     * toast, and no request is made.
     */
    public void obtainVerificationCode(String state_code, String phoneNum, boolean resend_auth) {
        if (TextUtils.isEmpty(phoneNum)) {
            if (null != phoneFragment) {
                phoneFragment.obtainVerificationFailed();
            }
            Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.login_check_phone_empty_text),
                Toast.LENGTH_SHORT).show();
            return;
        }

        if (PhoneUtils.verifyPhoneNumber(state_code,
            phoneNum.replace(" ", ""))) {
            // This comparison runs before stateCode and phoneNumber are overwritten, so it checks
            // against the previous submission. state_code must be non-null here.
            if (phoneNum.replace(" ", "").equals(phoneNumber) && state_code.equals(stateCode)
                && !resend_auth) {
                needSendCode = false;
            } else {
                needSendCode = true;
            }
            stateCode = state_code;
            phoneNumber = phoneNum.replace(" ", "");
            StringBuilder account = new StringBuilder();
            account.append(state_code).append("-").append(phoneNum.replace(" ", ""));
            // Path 1 first asks whether the number is registered, and showIsMobileRegisterView
            // continues from the answer. Other paths send a code right away, or report success
            // without a new request when needSendCode is false.
            if (loginPath == 1) {
                if (null != accountPresenter) {
                    accountPresenter.isMobileRegister(account.toString());
                }
            } else {
                if (needSendCode) {
                    if (null != accountPresenter) {
                        accountPresenter.doOAuthSendCode(account.toString());
                    }
                } else {
                    if (null != phoneFragment) {
                        phoneFragment.obtainVerificationSuccess();
                    }
                }
            }
        } else {
            if (null != phoneFragment) {
                phoneFragment.obtainVerificationFailed();
            }
            Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.login_check_phone_text), Toast.LENGTH_SHORT)
                .show();
        }
    }

    public void verifyPhoneNumber(final String verificationCode) {
        this.verificationCode = verificationCode;
        StringBuilder account = new StringBuilder();
        // Uses the same "state-number" account format as obtainVerificationCode, built from the
        // stored fields rather than from fragment input.
        account.append(stateCode).append("-").append(phoneNumber);
        if (null != accountPresenter) {
            if (loginPath == 5) {// User change mobile
                accountPresenter.bindMobile(account.toString(), this.verificationCode);
            } else {
                accountPresenter.doLogin(account.toString(), this.verificationCode);
                AnalyticsTracker.onUTPageClick("Page_LANRegCode", "isRegister");
            }
        }
    }

    private void enterMainPage() {
        // Finishes after launching, so this screen is taken off the back stack.
        RBActivityLauncherUtils.enterMainActivityFromLogin(this, impressionCount, true);
        finish();
    }

    private void enterRegisterAvatar() {
        // Forwards the face and registration values read from the intent. It sets
        // extra_face_identify to 11, where enterFaceIdentify uses 10.
        com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher.launchActivity(this,
            R.string.pathRegisterAvatarActivity)
            .start(intent -> putRegisterExtras(intent));
    }

    private void putRegisterExtras(Intent intent) {
        intent.putExtra("extra_face_identify", 11);
        intent.putExtra("extra_login_path",
            loginPath);
        intent.putExtra("extra_remote_face_url", remoteFaceUrl);
        intent.putExtra("extra_live_face_url", liveFaceUrl);
        intent.putExtra("extra_face_id", faceId);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_register_info_gender",
            registerGender);
        intent.putExtra("extra_register_info_beauty",
            registerBeauty);
        intent.putExtra("extra_register_impression_count",
            impressionCount);
    }


    private void enterFaceIdentify() {
        com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher.launchActivity(this,
            R.string.pathFaceIdentifyActivity)
            .start(intent -> applyFaceIdentifyFlags(intent));
    }

    private static void applyFaceIdentifyFlags(Intent intent) {
        // NEW_TASK together with CLEAR_TASK makes face identification the root of a fresh task and
        // clears the activities already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_face_link_hide_phone", true);
        intent.putExtra("extra_face_identify", 10);
    }

    @Override
    public void showIsMobileRegisterView(boolean isRegister) {
        // For a registered number this repeats the send-or-skip choice used on other paths. An
        // unregistered number gets a confirm dialog: confirming leaves for registration, and
        // cancelling clears the entered number.
        if (isRegister) {
            if (!needSendCode) {
                if (null != phoneFragment) {
                    phoneFragment.obtainVerificationSuccess();
                }
            } else {
                if (null != accountPresenter) {
                    accountPresenter.doOAuthSendCode(stateCode + "-" + phoneNumber);
                }
            }
        } else {
            new ConfirmDialog.Builder(this)
                .setPositiveListener(
                    (dialog, button) -> onNewRegisterConfirmed(dialog, button)
                )
                .setNegativeListener(
                    (dialog, button) -> onCancelPhoneRegister(dialog, button)
                )
                .create()
                .show();
        }
    }

    private void onNewRegisterConfirmed(DialogInterface dialog, int which) {
        AnalyticsTracker.onEvent(getBaseContext(), "login_phonenumber_newregister", null);
        // The invite code screen opens only when invite codes are open, one is needed, and none is
        // stored. Otherwise, a pullFaceDegradeConfig() result of 0 picks face identification and
        // any other value picks the degraded register screen. Every branch then finishes this
        // activity.
        if (InviteCodeManager.getInstance().isInvitaCodeOpen() && InviteCodeManager
            .getInstance().needInviteCode() && TextUtils.isEmpty(InviteCodeManager.getInstance().getInviteCode())){
            RBActivityLauncherUtils.enterInviteCodeActivity(this);
        } else {
            if (RemoteConfigManager.getInstance()
                .pullFaceDegradeConfig() == 0) {
                enterFaceIdentify();
            } else {
                RBActivityLauncherUtils.enterRegisterActivityByFaceDegrade(this);
            }
        }
        finish();
    }

    private void onCancelPhoneRegister(DialogInterface dialog, int which) {
        AnalyticsTracker.onEvent(getBaseContext(), "login_phonenumber_cancel", null);
        if (null != phoneFragment) {
            phoneFragment.clearPhoneTextView();
        }
        dialog.dismiss();
    }

    @Override
    public void showAuthCodeView() {
        // isFinishing is checked both before posting and inside the posted task, because the
        // activity may begin finishing in between.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> this.showAuthCodeToast());
    }

    private void showAuthCodeToast() {
        if (isFinishing()) {
            return;
        }
        Toast.makeText(getApplicationContext(),
            getString(R.string.send_verify_code_text),
            Toast.LENGTH_SHORT).show();
        if (null != phoneFragment) {
            phoneFragment.obtainVerificationSuccess();
        } else if (null != verificationFragment) {
            verificationFragment.obtainVerificationSuccess();
        }
    }

    @Override
    public void showErrorView(final String msg) {
        if (isFinishing()) {
            return;
        }
        // Clearing both flags stops a half-finished face-bind and profile-update pair from
        // combining with a later result.
        profileUpdated = false;
        faceBound = false;
        runOnUiThread(() -> this.showErrorToast(msg));
    }

    private void showErrorToast(final String msg) {
        // An empty message falls back to the generic system error string. The phone screen is told
        // obtainVerificationFailed and the code screen verifyPhoneNumberFailed.
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.face_link_system_error_text),
                Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(),
                msg,
                Toast.LENGTH_SHORT).show();
        }
        if (null != phoneFragment) {
            phoneFragment.obtainVerificationFailed();
        } else if (null != verificationFragment) {
            verificationFragment.verifyPhoneNumberFailed();
        }
    }

    @Override
    public void showLoginSuccessView(String avatarUrl,
        boolean isNewRegister) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> handleLoginSuccess(isNewRegister,avatarUrl));
    }

    private void handleLoginSuccess(boolean isNewRegister,String avatarUrl) {
        if (isFinishing()) {
            return;
        }
        if (null != verificationFragment) {
            verificationFragment.verifyPhoneNumberSuccess();
        }
        // Path 1 logs login events and every other path logs registration events. Registration
        // clicks are tracked only for new registrations.
        if (loginPath == 1) {
            AnalyticsTracker.onEvent(getBaseContext(), "login_verificationcode_success", null);
        } else {
            AnalyticsTracker.onEvent(getBaseContext(), "register_verificationcode_sucess", null);
            if (isNewRegister) {
                AnalyticsTracker.onUTPageClick("Page_LANRegCode", "register_verificationcode_success");
                AnalyticsTracker.onUTPageClick("Page_LANFaceLogin", "isRegister");
            }
        }

        // On path 1 a missing avatar sends the user to face identification first. Otherwise the
        // user profile is fetched.
        if (loginPath == 1) {
            if (TextUtils.isEmpty(avatarUrl)) {
                enterFaceIdentify();
                finish();
            } else {
                fetchUserProfile(false);
            }
        } else if (loginPath == 3 || loginPath == 2) {
            // Paths 2 and 3 with no avatar but a face URL start bindFaceUrl and the avatar work
            // side by side. Example: remoteFaceUrl "a.jpg" is uploaded first and the profile is
            // updated after; an "http" URL goes straight to updateProfile. The completion steps
            // run once both results are in.
            if (TextUtils.isEmpty(avatarUrl) && !TextUtils.isEmpty(remoteFaceUrl)) {
                accountPresenter.bindFaceUrl(liveFaceUrl);
                if (!remoteFaceUrl.startsWith("http")) {
                    accountPresenter.uploadAvatar(remoteFaceUrl);
                } else {
                    accountPresenter.updateProfile(updateProfileInfo);
                }
                FaceLinkManager.getInstance().setMobileExist(false);
            } else if (TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(remoteFaceUrl)) {
                enterFaceIdentify();
                finish();
            } else {
                fetchUserProfile(false);
                FaceLinkManager.getInstance().setMobileExist(true);
            }
        } else if (loginPath == 4) {
            // Path 4 with no avatar goes to avatar registration, and mobile-exist is recorded as
            // false.
            if (TextUtils.isEmpty(avatarUrl)) {
                enterRegisterAvatar();
                finish();
                FaceLinkManager.getInstance().setMobileExist(false);
            } else {
                fetchUserProfile(false);
                FaceLinkManager.getInstance().setMobileExist(true);
            }
        } else if (loginPath == 6) {
            if (TextUtils.isEmpty(avatarUrl)) {
                if (null != accountPresenter) {
                    // faceBound is set before updateProfile because this path makes no bind
                    // request, so the showUpdateProfileView callback alone completes the join.
                    faceBound = true;
                    accountPresenter.updateProfile(updateProfileInfo);
                }
            } else {
                fetchUserProfile(false);
            }
        }
    }

    @Override
    public void showLoginFailedView(String errorCode, String errorMsg) {
        if (isFinishing()) {
            return;
        }
        faceBound = false;
        profileUpdated = false;
        runOnUiThread(() -> handleLoginFailure(errorCode,errorMsg));
    }

    private void handleLoginFailure(String errorCode,String errorMsg) {
        if (loginPath == 1) {
            AnalyticsTracker.onEvent(getBaseContext(), "login_verificationcode_fail", null);
        } else {
            AnalyticsTracker.onEvent(getBaseContext(), "register_verificationcode_error", null);
            AnalyticsTracker.onUTPageClick("Page_LANRegCode", "register_verificationcode_fail");
        }
        if (null != verificationFragment) {
            verificationFragment.verifyPhoneNumberFailed();
        }
        // errorCode must be non-null. This one code shows a dialog whose positive button opens the
        // feedback screen. Every other failure shows errorMsg as a toast.
        if (errorCode.equals("20011")) {
            new ConfirmDialog.Builder(this)
                .setMessage(
                    getResources().getString(R.string.limited_login_by_illegal_text)
                )
                .setPositiveMessage(
                    getResources().getString(R.string.limited_login_by_illegal_appeal)
                )
                .setPositiveListener(
                    (dialog, which)
                        -> openFeedback(dialog, which)
                )
                .setNegativeListener(
                    (dialog, which) -> dismissDialog(dialog, which)
                )
                .create()
                .show();
        } else {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static because it needs only the dialog: it opens feedback and then dismisses.
     */
    private static void openFeedback(
        DialogInterface dialog, int which) {
        FeedbackAPI.openFeedbackActivity();
        dialog.dismiss();
    }

    private static void dismissDialog(
        DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Requires updateProfileInfo to be non-null and non-empty, since slot 0 is removed and
     * replaced with serverUrl. updateProfile then leads to showUpdateProfileView.
     */
    @Override
    public void showUploadAvatarView(String serverUrl) {
        if (isFinishing()) {
            return;
        }
        remoteFaceUrl = serverUrl;
        updateProfileInfo.remove(0);
        updateProfileInfo.add(0, remoteFaceUrl);
        accountPresenter.updateProfile(updateProfileInfo);
    }

    @Override
    public void showBindFaceUrlView(String code) {
        if (isFinishing()) {
            return;
        }
        faceBound = true;
        // With faceBound just set, this depends only on whether the profile update has already
        // arrived. The completion steps run here only if it has.
        if (profileUpdated && faceBound) {
            copyFaceToUser();
            sendWelcomeMessage();
            fetchUserProfile(true);
        }
    }

    @Override
    public void showUpdateProfileView() {
        if (isFinishing()) {
            return;
        }
        profileUpdated = true;
        // Mirrors showBindFaceUrlView, so the completion steps run once, on whichever callback
        // comes second.
        if (profileUpdated && faceBound) {
            copyFaceToUser();
            sendWelcomeMessage();
            fetchUserProfile(true);
        }
    }

    @Override
    public void showHomePage(UserProfile profile, boolean enterInvite) {
        String avatarUrl = profile.getAvatar();
        String userName = profile.getName();
        // Stores avatar, name and IM id before leaving. The invite code is redeemed only when the
        // feature is open, a code is stored and enterInvite is true. That request is sent without
        // waiting for its result before enterMainPage finishes this activity.
        UserManager.getInstance().setUserAvatarAndName(avatarUrl, userName);
        UserManager.getInstance().setImPaaSId(profile.getImpaasId());
        String inviteCode = InviteCodeManager.getInstance().getInviteCode();
        if (InviteCodeManager.getInstance().isInvitaCodeOpen() && !TextUtils.isEmpty(inviteCode)
            && enterInvite) {
            accountPresenter.inviteCodeUseRequest(inviteCode);
        }
        enterMainPage();
    }

    @Override
    public void bindMobile(boolean result,String phoneNumber) {
        // On success, stores the new number as the account and closes. A false result does nothing
        // here.
        if (result) {
            UserManager.getInstance().setAccount(phoneNumber);
            Toast.makeText(getApplicationContext(),
                "Success",
                Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void copyFaceToUser() {
        // Copies only when a faceId came in and no userId was passed, because the intent default
        // leaves userId at 0.
        if (accountPresenter != null
            && !TextUtils.isEmpty(faceId) && userId == 0) {
            accountPresenter.copyMsgFaceToUser(faceId);
        }
    }

    private void sendWelcomeMessage() {
        if (null != accountPresenter) {
            accountPresenter.sendWelcomeMsgToUser();
        }
    }

    /**
     * Called with true only after the face-bind and profile-update join completes. Every other
     * path passes false.
     */
    private void fetchUserProfile(boolean isForceIgnoreGroup) {
        if (null != accountPresenter) {
            accountPresenter.getUserProfile(UserManager.getInstance().getUid(),
                isForceIgnoreGroup);
        }
    }

    /**
     * Rechecks the network on the main thread for any connection-state event while registered,
     * from onCreate to onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionStateEvent(
        com.alibaba.android.luffy.biz.offline.ConnectionStateEvent event) {
        OfflineManager.getInstance().checkNetworkState(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // On the phone screen, back closes the activity. On the code screen, it clears the
        // countdown and returns to the phone screen, passing the code screen's send-again flag.
        // With neither fragment set, the press is ignored.
        if (null != phoneFragment) {
            finish();
            super.onBackPressed();
        } else if (null != verificationFragment) {
            if (null != verificationFragment) {
                verificationFragment.clearCountDownMessage();
            }
            switchToPhoneFragment(verificationFragment.isSendCodeAgain());
        }
    }

    @Override
    public String getUTPageName() {
        return "Page_LANMobileLogin";
    }
}
