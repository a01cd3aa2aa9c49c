/*
 * Asks an Activity for runtime permissions and reacts to the user's answer. requestPermissions
 * keeps only the permissions that still need asking and requests them with code 0; the Activity
 * has to forward onRequestPermissionsResult to this object for the answer to be handled. If any
 * result is denied, a dialog that cannot be dismissed offers to finish the activity or open the
 * app's settings page, and isNeedCheck is cleared so later requestPermissions calls do nothing.
 * checkPermission only queries and never requests.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.luffy.R;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsUtil implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * onRequestPermissionsResult reacts only to this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    private Activity activity;

    /**
     * Once cleared after a denial, nothing in this object sets it back, so it stays false for the
     * object's lifetime.
     */
    private boolean isNeedCheck = true;

    public CheckPermissionsUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 申请运行时权限
     * 1.权限检查
     * 2.权限申请
     * 3.对于未被允许的权限进行过滤
     * 4.没有权限需要去申请权限，list集合需要转数组
     * 5.系统申请权限
     * 注意：申请权限也是有分组的，同一组别的权限申请,只要其中一个被允许，其他的也可以使用。
     */
    public void requestPermissions(String... permissions) {
        if (!isNeedCheck) {
            return;
        }
        //权限申请
        //过滤调已经申请过的权限
        List<String> needRequestPermissionList = findDeniedPermissions(activity, permissions);
        //判断是否需要申请
        if (null != needRequestPermissionList && needRequestPermissionList.size() > 0) {
            // Called only when at least one permission survives the filter, so nothing happens
            // when all are already granted.
            ActivityCompat.requestPermissions(activity,needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),PERMISSION_REQUEST_CODE);
        }
    }

    public boolean checkPermission(String... permissions) {
        // Null or empty input counts as granted, and so does any device below API 23.
        if (permissions == null || permissions.length <= 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Stops at the first permission that is not granted.
                int permissionCheck = activity.checkSelfPermission(permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * 判断是否需要申请
     */
    private List<String> findDeniedPermissions(Activity activity, String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            //先验证用户已经给不给
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {//用户未给，也需要申请
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 用户申请结果比对
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty array, which Android delivers when a request is interrupted, passes as all
        // granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }

    /**
     * 弹窗提示用户去授权
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes only the activity given to the constructor.
                        activity.finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);

        builder.show();
    }


    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's details page in system settings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only grantResults is checked; the permissions array and which entry was denied play
            // no part.
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

}
