/*
 * Base activity that asks for runtime permissions through AndPermission and routes the outcome to
 * subclass hooks. A subclass supplies permission groups through getRequiredPermissions and calls
 * requestRuntimePermissions. Four paths all funnel into handlePermissionResult: the library's
 * success and failure callbacks, the platform onRequestPermissionsResult, and the return from the
 * settings dialog. handlePermissionResult rechecks the real grant state and picks
 * onPermissionGranted, onPermissionDenied or onPermissionsAlwaysDenied. Rationale prompts pass
 * through handleRationale, and the requestOnResume flag makes onResume repeat the request after
 * the user visits the settings page.
 */
package com.alibaba.android.luffy.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MessageDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;

import java.util.Arrays;
import java.util.List;

public abstract class BasePermissionActivity extends BaseActivity {

    protected final String tag = "PermissionRequestActivity";
    /**
     * Shared by the library request, the settings dialogs and both result callbacks, so
     * onActivityResult and onRequestPermissionsResult only react to this flow.
     */
    protected static final int REQUEST_CODE = 0x00000010;
    /**
     * Set only in the always-denied branch, so the return from the settings dialog in
     * onActivityResult can recheck the same list.
     */
    protected List<String> pendingPermissions;
    protected Handler handler = new Handler();
    private PermissionListener permissionListener;
    private boolean requestOnResume;
    /**
     * Cleared after the first rationale on a Huawei device, so only that first prompt skips the
     * custom dialog for the life of this activity instance.
     */
    private boolean isFirstRationale = true;
    /**
     * Never reset in the shown code, so the location settings dialog appears at most once per
     * activity instance.
     */
    private boolean locationTipShown = false;

    public BasePermissionActivity() {
        super();
        // Both callbacks go to the same handler, which ignores which one fired and decides by
        // rechecking each permission's current state.
        permissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                LogUtils.info("per", "PermissionListener onSucceed " + requestCode);
                handlePermissionResult(grantedPermissions);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                LogUtils.info("per", "PermissionListener onFailed " + requestCode);
                handlePermissionResult(deniedPermissions);
            }
        };
    }

    protected abstract void onPermissionDenied(String[] permissions);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes non-null actions, so the positive button resumes the library's pending request
     * instead of opening the settings page, and the negative button cancels it.
     */
    public void onRationaleNeeded(final int requestCode, @NonNull final Rationale rationale) {
        if (getRequiredPermissions() == null || getRequiredPermissions().length <= 0) {
            // don't need any permissions
            return;
        }

        showPermissionSettingDialog(R.string.default_permission_warning, () -> rationale.resume(), () -> rationale.cancel());
    }

    /**
     * The order of checks matters: a full grant wins first, then always-denied, else a plain
     * denial. An empty list passes hasAllPermissions and so reaches onPermissionGranted with an
     * empty array; a null list is dropped.
     */
    protected void handlePermissionResult(List<String> permissions) {
        if (permissions == null) {
            return;
        }

        // The names are copied in up front so every branch receives them.
        String[] permissionSets = permissions.toArray(new String[permissions.size()]);

        if (hasAllPermissions(permissions)) {
            LogUtils.info("per", "postHandlePermission  hasPermission");
            permissions.toArray(permissionSets);
            onPermissionGranted(permissionSets);
        } else if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            //权限一直被拒绝时默认alert 不可cancel
            LogUtils.info("per", "postHandlePermission  no Permission");
            pendingPermissions = permissions;
            onPermissionsAlwaysDenied(permissions);
        } else {
            onPermissionDenied(permissionSets);
        }
    }

    /**
     * Requests every group from getRequiredPermissions under REQUEST_CODE; results come back
     * through permissionListener and rationale prompts through handleRationale.
     */
    protected void requestRuntimePermissions() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE)
                .permission(getRequiredPermissions())
                .callback(permissionListener)
                .rationale((requestCode, rationale) -> handleRationale(requestCode, rationale))
                .start();
    }

    private void handleRationale(final int requestCode, @NonNull final Rationale rationale) {
        // When the activity is finishing or destroyed, the rationale is neither resumed nor
        // cancelled.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LogUtils.info("per", "showRequestPermissionRationale " + requestCode + ", " + rationale);
        if (isFirstRationale && Build.BRAND.toLowerCase().equalsIgnoreCase("huawei")) {
            //华为设备首次直接继续请求，不弹自定义说明对话框
            isFirstRationale = false;
            rationale.resume();
        } else {
            onRationaleNeeded(requestCode, rationale);
        }
    }

    public abstract void onPermissionGranted(String[] permissions);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when the settings dialog opened with REQUEST_CODE returns; pendingPermissions
        // stays null until the always-denied branch has run, and a null list makes
        // handlePermissionResult return at once.
        if (requestCode == REQUEST_CODE) {
            handlePermissionResult(pendingPermissions);
        }
    }

    /**
     * The flag is set before leaving, so onResume on the way back issues the request again.
     */
    public void gotoPermissionSetting() {
        requestOnResume = true;
        SettingActivity.toPermissionSetting(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before requesting, so a later resume repeats nothing unless the flag is set
        // again.
        if (requestOnResume) {
            requestOnResume = false;
            requestRuntimePermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requested names go through handlePermissionResult, which rechecks the real grant
        // state.
        if (requestCode == REQUEST_CODE) {
            handlePermissionResult(Arrays.asList(permissions));
        }
    }

    /**
     * Determine whether all the permissions are granted
     */
    protected boolean hasAllPermissions(@NonNull List<String> permissions) {
        // Stops at the first permission reported as PERMISSION_DENIED; an empty list returns true.
        // Example: for [CAMERA granted, LOCATION denied] it logs CAMERA as ok, then returns false
        // on LOCATION.
        for (int i = 0; i < permissions.size(); i++) {
            if (ContextCompat.checkSelfPermission(this, permissions.get(i)) == PackageManager.PERMISSION_DENIED) {
                LogUtils.info("per", permissions.get(i) + ",,, false");
                return false;
            }
            LogUtils.info("per", permissions.get(i) + AndPermission.hasPermission(this, permissions.get(i)));
            LogUtils.info("per", permissions.get(i) + ",,, ok");
        }
        return true;
    }

    public void setRequestPermissionWhenResume(boolean requestOnResume) {
        this.requestOnResume = requestOnResume;
    }

    /**
     * Chooses a dialog by the first denied permission only: camera and location get their own
     * messages, and anything else gets a generic settings dialog. Each dialog carries
     * REQUEST_CODE, so returning from settings reaches onActivityResult.
     */
    public void onPermissionsAlwaysDenied(List<String> deniedPermissions) {
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            if (deniedPermissions.size() > 0) {
                // Choosing ignore on the camera dialog finishes the activity.
                if (Permission.CAMERA[0].equals(deniedPermissions.get(0))) {
                    AndPermission.defaultSettingDialog(BasePermissionActivity.this, REQUEST_CODE)
                            .setMessage(R.string.camera_request_tips)
                            .setPositiveButton(R.string.goto_setting)
                            .setNegativeButton(R.string.ignore, (dialog, which) -> {
                                // cancel back pressed
                                finish();
                            }).show();
                } else if (Permission.LOCATION[0].equals(deniedPermissions.get(0))) {
                    //缺少地理位置权限时提示
                    if (locationTipShown) {
                        return;
                    }
                    locationTipShown = true;
                    // Copied into an array here because the negative-button lambda needs an
                    // effectively final value to hand to onPermissionDenied.
                    String[] deniedPermissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                    AndPermission.defaultSettingDialog(BasePermissionActivity.this, REQUEST_CODE)
                            .setMessage(R.string.feed_location_request_tips)
                            .setPositiveButton(R.string.goto_setting)
                            .setNegativeButton(R.string.ignore, (dialog, which) -> {
                                onPermissionDenied(deniedPermissionArray);
                                dialog.cancel();
                            }).show();
                } else {
                    // The generic dialog sets only its cancel button, which finishes the activity.
                    AndPermission.defaultSettingDialog(BasePermissionActivity.this, REQUEST_CODE)
                            .setNegativeButton(R.string.cancel, (dialog, which) -> finish()).show();
                }

            }
        }
    }

    /**
     * Determine whether all the permissions are granted
     */
    protected boolean areAllPermissionsGranted(String[] permissions) {
        // Same check as hasAllPermissions, but over an array; an empty array returns true.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                LogUtils.info("per", permissions[i] + ",,, false");
                return false;
            }
            LogUtils.info("per", permissions[i] + AndPermission.hasPermission(this, permissions[i]));
            LogUtils.info("per", permissions[i] + ",,, ok");
        }
        return true;
    }

    /**
     * Each inner array is one permission group, as in the Permission constants;
     * onPermissionsAlwaysDenied compares the first element of a group.
     */
    protected abstract String[][] getRequiredPermissions();

    /**
     * A null settingAction makes the positive button open the permission settings through
     * gotoPermissionSetting; a null cancelRunnable makes the negative button run nothing extra.
     */
    public void showPermissionSettingDialog(int msgResId, Runnable settingAction, Runnable cancelRunnable) {
        final MessageDialog messageDialog = new CommonAlertDialog.Builder(this)
                .setMessage(msgResId)
                .setPositiveButton(R.string.goto_setting, view -> {
                    if (settingAction == null) {
                        gotoPermissionSetting();
                    } else {
                        settingAction.run();
                    }
                })
                .setTitle(R.string.permission_request)
                .setNegativeButton(R.string.cancel, view -> {
                    if (cancelRunnable != null) {
                        cancelRunnable.run();
                    }
                })
                .build();
        // Back presses and outside taps cannot dismiss the dialog, so the user must choose one of
        // the two buttons.
        messageDialog.setCancelable(false);
        messageDialog.show();
    }


}
