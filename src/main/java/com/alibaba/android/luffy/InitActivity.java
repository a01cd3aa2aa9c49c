/*
 * Runs the startup splash. onCreate registers with EventBus and shows the privacy dialog; when its
 * agreement event arrives with action 0, startInit prepares storage, copies watermark images,
 * handles phone permission and checks the invite code. Three flags, permissionRequested,
 * inviteCodeChecked and userSettingChecked, gate tryFinishInit, which runs after the permission
 * and invite-code steps and only launches the next screen and finishes once all three are true.
 * userSettingChecked is package-visible and is not set within this class.
 */
package com.alibaba.android.luffy;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.MakeupManager;
import com.alibaba.android.luffy.face.event.PrivacyAgreementResult;
import com.alibaba.android.luffy.modules.account.common.ActivityLaunchHelper;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.permission.BasePermissionActivity;
import com.alibaba.android.luffy.tools.RegProcessTrackUtil;
import com.alibaba.android.luffy.usersetting.UserSettingManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 启动时的初始化页面
 */
@Route(path = "/rainbow/main/init")
public class InitActivity extends BasePermissionActivity {

    private static final String TAG7 = "InitActivity";

    private static final String FIRST_RUN_KEY = "key_app_first_run_InitActivity";
    /**
     * A static flag set by finish and onDestroy and read through isInitActivityChecked; nothing
     * here resets it, so it stays true for the rest of the process.
     */
    public static boolean checked = false;
    public static final boolean DEBUGGABLE;

    static {
        ApplicationInfo info = RBApplication.getInstance().getApplicationInfo();
        // True when the application is flagged debuggable; a null ApplicationInfo counts as not
        // debuggable.
        DEBUGGABLE = info != null && (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Static, so the launch time is reported at most once per process, even if the activity is
     * created again.
     */
    private static boolean launchTimeReported = false;

    private boolean permissionRequested = false;
    private boolean inviteCodeChecked = false;
    boolean userSettingChecked = false;

    /**
     * Guards initSecondSdk so the SDK starts at most once per instance, and only after the user
     * agrees.
     */
    private boolean secondSdkInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        showPrivacyPolicy();
    }

    private void prepareStorage() {
        // Runs on the single-thread pool: the face directory is deleted before the file paths are
        // set up and FaceVerifyHelper is created, and then InitReadyRunnable is posted to handler.
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            RainbowFileUtil.deleteDirectory(new File(RainbowFileUtil.FACE_DIR));
            RainbowFileUtil.initRainbowFilePath();
            FaceVerifyHelper.getInstance();
            handler.post(new InitReadyRunnable(InitActivity.this));
        });
    }

    private void startInit() {
        prepareStorage();

        // If the intent only brought an existing task to the front, this copy closes at once;
        // prepareStorage has already been queued by that point.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Safe mode is checked before permissions and the other init steps, and this activity
        // closes when it redirects.
        if (redirectToSafeModeIfNeeded()) {
            finish();
            return;
        }

        long time = System.currentTimeMillis();
        copyWatermarkAssets(this.getAssets());

        LogUtils.error(TAG7, "AliyunSDK version info: 131350366a6ac12f05f625dd9ede1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, permissions are requested only on the first run, and the
            // flag is cleared before asking, so a denied or interrupted request is not repeated on
            // later launches. Older versions and later runs go straight to onPermissionReady.
            if (isFirstRun()) {
                PreferenceUtils.getInstance().putBoolean(FIRST_RUN_KEY, false);
                // 先获取运行时权限
                requestRuntimePermissions();
            } else {
                onPermissionReady();
            }
        } else {
            onPermissionReady();
        }

        // These run after the permission branch, so tryFinishInit may already have run once with
        // inviteCodeChecked still false.
        requestUserSettings();
        checkInviteCode();

        RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageLaunch");
        LogUtils.info(TAG7, "onCreate time " + (System.currentTimeMillis() - time));
    }

    /**
     * Returns true when it has navigated to the safe mode page, telling the caller to finish.
     */
    private boolean redirectToSafeModeIfNeeded() {
        if (PreferenceUtils.getInstance().shouldLaunchSafeMode()) {
            ARouter.getInstance().build("/rainbow/main/safeModeActivity").navigation(this);
            return true;
        }
        return false;
    }

    /**
     * A false isAgreed leaves the flag unset, so a later agreement event can still start the SDK.
     */
    private void initSecondSdk(boolean isAgreed) {
        if (!secondSdkInitialized && isAgreed) {
            secondSdkInitialized = true;
            RBApplication.getInstance().initSecondAliServiceSDK();
        }
    }

    /**
     * 拷贝水印模型文件
     */
    private void copyWatermarkAssets(AssetManager assetManager) {
        final String path1 = RainbowFileUtil.getWaterMarkLocalPath(this, false, false);
        final String path2 = RainbowFileUtil.getWaterMarkLocalPath(this, false, true);
        final String animPath1 = RainbowFileUtil.getWaterMarkLocalPath(this, true, false);
        final String animPath2 = RainbowFileUtil.getWaterMarkLocalPath(this, true, true);
        // The copies run on an io thread, and the subscriber ignores both completion and errors,
        // so a failed copy only prints a stack trace and startup goes on.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    RainbowFileUtil.copyModelInAssets(assetManager, "icon_watermark.png", path1);
                    RainbowFileUtil.copyModelInAssets(assetManager, "icon_watermark2.png", path2);
                    RainbowFileUtil.copyModelInAssets(assetManager, "icon_animoji_watermark.png", animPath1);
                    RainbowFileUtil.copyModelInAssets(assetManager, "icon_animoji_watermark2.png", animPath2);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    private boolean isFirstRun() {
        // Defaults to true, so a key that was never written counts as a first run.
        return PreferenceUtils.getInstance().getBoolean(FIRST_RUN_KEY, true);
    }

    @Override
    public void finish() {
        // Marks checked and removes the exit animation before finishing; every finish call in this
        // class passes through here.
        checked = true;
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    public void onPermissionGranted(String[] permission) {
        // Granted, denied and always-denied all go the same way, so a refused permission does not
        // block startup.
        onPermissionReady();
    }

    @Override
    protected void onPermissionDenied(String[] permission) {
        onPermissionReady();
    }

    @Override
    public void onPermissionsAlwaysDenied(List<String> deniedPermissions) {
        onPermissionReady();
    }

    @Override
    protected void onDestroy() {
        checked = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 统一函数，所有准备操作都做完后才进行界面切换
     */
    final void tryFinishInit() {
        // Called from each async step; only a call that finds all three flags set loads the makeup
        // and filter data and moves on.
        if (permissionRequested && inviteCodeChecked && userSettingChecked) {
            MakeupManager.getInstance().init(null);
            FilterManager.getInstance().initAISceneAllList();
            // Launches the screen chosen by ActivityLaunchHelper, then finishes this splash with
            // no transition.
            ActivityLaunchHelper.launchActivityByResult(this, ActivityLaunchHelper.launchActivityResult(true));
            overridePendingTransition(0, 0);
            finish();
        }
    }

    private void onPermissionReady() {
        permissionRequested = true;
        LogUtils.info(TAG7, "onPermissionGranted mIsPermissionRequest true");
        if (!launchTimeReported) {
            launchTimeReported = true;
            LogUtils.info(TAG7, "onPermissionGranted time " + System.currentTimeMillis());
            reportLaunchTime();
        }
        //request init finish
        tryFinishInit();
    }

    private void reportLaunchTime() {
        // Elapsed time from the begin time recorded by RBApplication to now.
        AnalyticsTracker.reportAppLaunchTime(System.currentTimeMillis() - RBApplication.getInstance().getBeginTime());
    }

    private void checkInviteCode() {
        // When the query can be delayed, this step counts as done at once. Otherwise the flag is
        // set in the callback whatever flag or message it returns, so a failed request still lets
        // startup finish.
        if (InviteCodeManager.getInstance().canDelayQuery()) {
            inviteCodeChecked = true;
            tryFinishInit();
        } else {
            InviteCodeManager.getInstance().requestInviteCodeSwitch((flag, message) -> {
                inviteCodeChecked = true;
                tryFinishInit();
            });
        }
    }

    private void requestUserSettings() {
        // Sends a settings request with no callback; it changes none of the three flags.
        if (UserSettingManager.getInstance().needRequestUserSetting()) {
            UserSettingManager.getInstance().requestUserSettingGet(null);
        }
    }

    @Override
    public void onRationaleNeeded(int requestCode, com.yanzhenjie.permission.Rationale rationale) {
        // The warning shows phone text while READ_PHONE_STATE is still not granted and storage
        // text otherwise; the two callbacks either resume the permission request or finish this
        // activity.
        boolean phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED;
        showPermissionSettingDialog(phonePermission
                        ? R.string.phone_permission_warning
                        : R.string.storage_permission_warning,
                rationale::resume, this::finish);
    }

    @Override
    protected String[][] getRequiredPermissions() {
        // Only READ_PHONE_STATE is requested, as a single group.
        return new String[][]{{Manifest.permission.READ_PHONE_STATE}};
    }

    private void showPrivacyPolicy() {
        // The user's answer comes back as a PrivacyAgreementResult event, handled by
        // onPrivacyPolicyAgreeEvent.
        PrivacyPolicyDialogHelper.showPrivacyPolicyDialog(this, 0,false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyPolicyAgreeEvent(PrivacyAgreementResult policyAgreementResult) {
        // Only action 0 starts init. startInit runs whether or not the user agreed, while the
        // second SDK starts only on agreement.
        if (policyAgreementResult.getAction() == 0) {
            AnalyticsTracker.onUTPageClick("Page_Splash", "Tips");
            initSecondSdk(policyAgreementResult.isAgreeByUser());
            startInit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_Splash");
    }

    /**
     * Tells other code whether any InitActivity has finished or been destroyed in this process.
     */
    public static boolean isInitActivityChecked() {
        return checked;
    }
}
