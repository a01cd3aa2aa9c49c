/*
 * Hosts the face-link fragment and requests camera and storage permissions for it. onCreate reads
 * the extras, registers for EventBus, loads the fragment, then requests runtime permissions about
 * half a second later through the decor view. A grant tells the fragment to open the camera, or in
 * a monkey environment opens login and registration instead. A permanent denial or a declined
 * rationale shows a settings dialog whose cancel path presses the fragment's login button. Results
 * for the three request codes finish this activity, and onResume sets analytics page names
 * according to the identify mode.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.offline.AppRunningStateEvent;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.luffy.permission.BasePermissionActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RegProcessTrackUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/face/identify")
public class IdentifyActivity extends BasePermissionActivity {
    private final String TAG = "IdentifyActivity";
    /**
     * Activity results carrying any of these three codes close this screen.
     */
    public static final int REQUEST_CODE_1 = 16;
    public static final int REQUEST_CODE_2 = 17;
    public static final int REQUEST_CODE_3 = 18;
    private static final int PERMISSION_REQUEST_CODE = 32;

    private FaceLinkAccountFragment faceLinkFragment;
    private int identifyMode;
    private String fromEvent;
    private boolean fragmentLoaded = false;

    private void readIntentExtras() {
        // With no extra, identifyMode defaults to 10, which onResume treats as the login scan.
        // loadFaceLinkFragment reads the same extra with a default of 0 for the fragment.
        identifyMode = getIntent().getIntExtra("extra_face_identify", 10);
        fromEvent = getIntent().getStringExtra("extra_user_event_from");
    }

    /**
     * fragmentLoaded makes later calls, such as the one from onRequestPermissionsResult, do
     * nothing after the first. commitAllowingStateLoss lets the commit go through even after the
     * state has been saved.
     */
    private void loadFaceLinkFragment() {
        LogUtils.e(TAG, "loadCurrentActivity");
        if (!fragmentLoaded) {
            fragmentLoaded = true;
            setContentView(R.layout.activity_face_link);
            faceLinkFragment = new FaceLinkAccountFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_face_identify", getIntent().getIntExtra("extra_face_identify", 0));
            bundle.putBoolean("extra_face_link_hide_phone", getIntent().getBooleanExtra("extra_face_link_hide_phone", false));
            bundle.putString("extra_user_event_from", fromEvent);
            faceLinkFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, faceLinkFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected String[][] getRequiredPermissions() {
        return new String[][] {
                Permission.CAMERA,
                Permission.STORAGE,
        };
    }

    @Override
    protected void onPermissionDenied(String[] deniedPerms) {
        // Asks again right away, so the prompt repeats until the permissions are granted or
        // permanently denied.
        requestRuntimePermissions();
    }

    public void gotoLoginOrMainActivity(boolean openAppSetting) {
        // Does nothing before the fragment exists. Otherwise it continues through the fragment's
        // login button, first setting the resume flag when the user was sent to app settings.
        if (null != faceLinkFragment) {
            if (openAppSetting) {
                setRequestPermissionWhenResume(true);
            }
            faceLinkFragment.performClickLoginButton();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result code of 1 equals Activity.RESULT_FIRST_USER. It returns early for every request
        // code and leaves this activity open.
        if (resultCode == 1) {
            return;
        }
        if (requestCode == REQUEST_CODE_1 || requestCode == REQUEST_CODE_2 || requestCode == REQUEST_CODE_3) {
            // RESULT_OK passes through without setting a result here. Any other code is reported
            // as RESULT_CANCELED before finishing.
            if (resultCode != Activity.RESULT_OK) {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionStateEvent(AppRunningStateEvent event) {
        // Each AppRunningStateEvent, delivered on the main thread, triggers a network state check.
        AppStateManager.getInstance().checkNetworkState(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        EventBus.getDefault().register(this);

        loadFaceLinkFragment();

        // Request permissions shortly after the layout has been set
        if (null != getWindow() && null != getWindow().getDecorView()) {
            // The 500 ms delay lets the layout appear before the permission prompt. Without a
            // window or decor view, the request is made at once.
            getWindow().getDecorView().postDelayed(() -> requestRuntimePermissions(), 500);
        } else {
            requestRuntimePermissions();
        }

        // Only logged-out users, those with an empty uid, are recorded as having reached this
        // page.
        if (TextUtils.isEmpty(UserManager.getInstance().getUid())) {
            RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageFaceDetect");// 打点 记录页面
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPermissionGranted(String[] permissions) {
        if (null == permissions) {
            return;
        }
        // A monkey test environment skips the camera and goes straight to login and registration.
        if (RBApplication.getInstance().isMonkeyEnv()) {
            RBActivityLauncherUtils.enterLoginAndRegisterActivity(this, 4, true);
        } else {
            if (null != faceLinkFragment) {
                faceLinkFragment.setCameraPermission(true);
                faceLinkFragment.openCamera();
            }
        }
    }

    @Override
    public void onPermissionsAlwaysDenied(List<String> permissions) {
        // If storage is already granted, camera is the missing permission, so the camera tips are
        // shown. Otherwise the storage warning is shown.
        int dialogWarningRes = MediaEditUtils.isStoragePermissionGranted(this)?R.string.camera_request_tips:R.string.storage_permission_warning;
        showPermissionSettingDialog(dialogWarningRes, this::gotoPermissionSetting, () -> gotoLoginOrMainActivity(true));
    }
    @Override
    public void onRationaleNeeded(int requestCode, Rationale rationale) {
        int dialogWarningRes = MediaEditUtils.isStoragePermissionGranted(this)?R.string.camera_request_tips:R.string.storage_permission_warning;
        // Confirming resumes the pending request. Cancelling cancels it and continues to login
        // without asking to re-request on resume.
        showPermissionSettingDialog(dialogWarningRes, rationale::resume, () -> {
            rationale.cancel();
            gotoLoginOrMainActivity(false);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PERMISSION_REQUEST_CODE reloads the fragment, and fragmentLoaded makes that a no-op
        // if it is already in place.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            loadFaceLinkFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 10, the default, starts registration path tracking and tags the login-scan page.
        // Any other mode tags the registration scan page.
        if (identifyMode == 10) {
            RegPathTracker.getInstance().startRegister();
            RegPathTracker.getInstance().updateNameOnRegister(this, "ScanFace");
            AnalyticsTracker.updatePageName(this, "Page_LANFaceLogin");
        } else {
            AnalyticsTracker.updatePageName(this, "Page_LANRegFaceScan");
        }
    }
}
