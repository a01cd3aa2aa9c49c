/*
 * Gates the face link screen behind the camera permission: onCreate asks for CAMERA through
 * AndPermission, and the layout is set only after a grant is confirmed against the system's actual
 * state. Results arrive through the listener, through onRequestPermissionsResult and, after the
 * settings screen, through onActivityResult. Each path ends in showFaceLinkContent or, on denial,
 * in the settings prompt. The activity also holds audio focus while in the foreground and closes
 * itself when a SelectItemState event is posted.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.home.feed.event.SelectItemState;
import com.alibaba.android.rainbow_infrastructure.AudioFocusManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceLinkPermissionActivity extends BaseActivity{

    /**
     * Shared by the permission request and the settings dialog, so both result callbacks below key
     * on this one code.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x20;
    private static final String TAG="per";
    private static final String FACE_LINK_TAG="FaceLinkActivity";
    /**
     * Last list that failed the check; it stays null until a failure, which is the case the null
     * check in handlePermissionResult covers.
     */
    private List<String> deniedPermissions;
    /**
     * Guards setContentView, since the listener and onRequestPermissionsResult can both report the
     * same grant.
     */
    private boolean contentLoaded = false;


    private void showSettingDialog(@NonNull List<String> deniedPermissions) {
        // 如果用户总是拒绝了某个或者某些权限，那么在这里做出”狠铁不成钢“的提示。<您必须给予这个或者这些权限>
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // Shown only when a permission was denied permanently; an ordinary denial sets no
            // content and shows no prompt.
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_PERMISSION).show();
        }
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // 权限申请成功回调。
            LogUtils.i(TAG, "PermissionListener onSucceed " + requestCode);
            // Both outcomes go through the same re-check, so the permissions' real state decides
            // the result, not which callback fired.
            handlePermissionResult(grantPermissions);
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
            LogUtils.i(TAG, "PermissionListener onFailed " + requestCode);
            handlePermissionResult(deniedPermissions);
        }
    };

    /**
     * Check permissions.
     *
     * @param permissions need check permissions.
     */
    private boolean checkPermissions(@NonNull List<String> permissions) {
        // Stops at the first denied permission; an empty list passes and counts as granted.
        for(int i = 0;i < permissions.size();i++){
            if(ContextCompat.checkSelfPermission(this,permissions.get(i))== PackageManager.PERMISSION_DENIED){
                LogUtils.i(TAG, permissions.get(i) + ",,, false");
                return false;
            }else {
                LogUtils.i(TAG,permissions.get(i)+ AndPermission.hasPermission(this, permissions.get(i)));
                LogUtils.i(TAG, permissions.get(i) + ",,, ok");
            }
        }
        return true;
    }

    /**
     * 加载当前activity.
     */
    private void showFaceLinkContent() {
        LogUtils.e(FACE_LINK_TAG,"loadCurrentActivity");
        if (!contentLoaded) {
            contentLoaded = true;
            setContentView(R.layout.activity_face_link);
        }
    }

    private void handlePermissionResult(@NonNull List<String> permissions){
        if(permissions == null){
            return;
        }
        if (checkPermissions(permissions)) {
            showFaceLinkContent();
        } else {
            LogUtils.i(TAG, "postHandlePermission  no Permission");
            deniedPermissions = permissions;
            showSettingDialog(permissions);
        }
    }

    private void requestPermissions() {
        AndPermission.
                with(this)
                .requestCode(REQUEST_CODE_PERMISSION)
                .permission(Permission.CAMERA)
                .callback(permissionListener)
                .rationale((requestCode, rationale) -> {
                    // Skips the rationale dialog once the activity is finishing or destroyed, so
                    // no dialog is shown over a closing screen.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    LogUtils.i(TAG,"showRequestPermissionRationale " + requestCode + ", "+String.valueOf(rationale));
                    AndPermission.rationaleDialog(FaceLinkPermissionActivity.this, rationale).show();
                }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings dialog was opened with this code; deniedPermissions is null if no failure
        // was recorded, and then nothing happens.
        if(requestCode == REQUEST_CODE_PERMISSION){
            // 从设置界面返回后重新检查权限
            handlePermissionResult(deniedPermissions);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
        EventBus.getDefault().register(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        // Paired with the request in onResume, so focus is held only between resume and pause.
        AudioFocusManager.getDefault(this).abandonAudioFocus(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Shows the content only when the camera permission is actually granted.
            if (checkPermissions(Arrays.asList(Permission.CAMERA))) {
                showFaceLinkContent();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioFocusManager.getDefault(this).requestAudioFocus(this);
    }

    /**
     * Any SelectItemState posted while registered, from onCreate to onDestroy, closes this screen
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectFeedEvent(SelectItemState event){
        finish();
    }
}
