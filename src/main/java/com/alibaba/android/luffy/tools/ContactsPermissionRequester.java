/*
 * Asks for runtime permissions and routes to the contacts screen once they are held. An instance
 * bound to an activity requests only the permissions still missing. When that request's result
 * contains any denial, it shows a dialog offering app settings or finishing the activity, and
 * after that the instance makes no further requests. The static entry point requests the contact
 * permissions for the top activity; on success or failure it re-checks each permission and either
 * opens the contacts route or, for permissions denied for good, shows the library's settings
 * dialog.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.friends.addfriend.ui.AddFriendActivity;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Has two paths. The instance methods use platform requests with REQUEST_CODE_NONE and show a
 * blocking dialog on denial. The static methods use AndPermission against whatever activity
 * ActivityStack reports on top.
 */
public class ContactsPermissionRequester implements ActivityCompat.OnRequestPermissionsResultCallback {
    private Activity activity;
    /**
     * Starts true and is cleared by onRequestPermissionsResult after a denial; while it is false,
     * requestPermissions does nothing.
     */
    private boolean permissionGranted = true;
    private final static int REQUEST_CODE_NONE = 0;
    private final static int SETTINGS_REQUEST_CODE = 16;

    public ContactsPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both static callbacks funnel into this; the list is whatever AndPermission reported, but
     * each entry is looked up again before any decision.
     */
    static void handlePermissionResult(List permissions) {
        navigateToContactsOrDeny(permissions);
    }


    /**
     * A permission is kept when it is not granted or when the system says a rationale should be
     * shown, so the result is what still needs a request; an empty array gives an empty list.
     */
    private List<String> filterDeniedPermissions(Activity activity, String[] permissions) {

        List<String> denide = new ArrayList<>();
        for (String permission : permissions) {
            int checkRequest = ContextCompat.checkSelfPermission(activity, permission);
            if (checkRequest != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                denide.add(permission);
            }
        }

        return denide;
    }

    /**
     * Acts only when AndPermission reports at least one entry of the list as always denied;
     * otherwise nothing is shown.
     */
    private static void showSettingsDialogIfDenied(@NonNull List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(ActivityStack.getInstance().getTopActivity(), permissions)) {
            AndPermission.defaultSettingDialog(ActivityStack.getInstance().getTopActivity(), SETTINGS_REQUEST_CODE).show();
            return ;
        }
    }
    /**
     * Checks against the current top activity and stops at the first denied permission; an empty
     * list counts as all held. The log lines run for each entry that passes.
     */
    private static boolean hasAllPermissions(@NonNull List<String> permissions) {

        for (int i = 0; i < permissions.size(); i++) {
            int check = ContextCompat.checkSelfPermission(ActivityStack.getInstance().getTopActivity(),permissions.get(i));
            if (check == PackageManager.PERMISSION_DENIED) {
                LogUtils.i("per", permissions.get(i) + ",,, false");
                return false;
            }
            LogUtils.i("per", permissions.get(i) + AndPermission.hasPermission(ActivityStack.getInstance().getTopActivity(), permissions.get(i)));
            LogUtils.i("per", permissions.get(i) + ",,, ok");
        }
        return true;

    }


    /**
     * Both callbacks go to handlePermissionResult, so the outcome is decided by the re-check there
     * rather than by which callback fired. The rationale hook shows the library's dialog on the
     * activity captured here.
     */
    public static void gotoContactsActivitySafely() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        AndPermission.with(topActivity)
                .requestCode(SETTINGS_REQUEST_CODE)
                .permission(AddFriendActivity.contactPermissions)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        handlePermissionResult(grantPermissions);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        handlePermissionResult(deniedPermissions);
                    }
                })
                .rationale((requestCode, permission) -> {
                    AndPermission.rationaleDialog(topActivity, permission).show();
                })
                .start();
    }

    private static void navigateToContactsOrDeny(@NonNull List<String> permissions) {
        // With every permission held, the contacts page opens by route on the top activity.
        if (hasAllPermissions(permissions)) {
            ARouter.getInstance()
                    .build("/rainbow/friend/add/friend/contact")
                    .navigation(ActivityStack.getInstance().getTopActivity());
            return;
        }
        LogUtils.i("per", "postHandlePermission  no Permission");
        showSettingsDialogIfDenied(permissions);


    }



    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> activity.finish());

        builder.setPositiveButton(R.string.setting,
                (dialog, which) -> openAppSettings());

        // Not cancelable, so the user must pick settings or leave the activity.
        builder.setCancelable(false);

        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);

    }

    /**
     * An empty result array counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Null or empty input and devices below Android M report true; otherwise the first denied
     * permission returns false.
     */
    public boolean checkPermission(String... permissions) {
        if (permissions == null || permissions.length <= 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            int check = activity.checkSelfPermission(permission);
            if (check == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for requests sent with REQUEST_CODE_NONE are handled; other codes pass
        // through untouched.
        if (requestCode == REQUEST_CODE_NONE) {
            if (!allGranted(grantResults)) {
                showPermissionDialog();
                permissionGranted = false;
            }
        }
    }

    public void requestPermissions(String... permissions) {
        if (permissionGranted) {
            List<String> needs = filterDeniedPermissions(activity, permissions);
            // Nothing is left to request, so no system prompt is shown.
            if (needs == null || needs.size() <= 0) {
                return;
            }
            String[] arr = new String[needs.size()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = needs.get(i);
            }
            ActivityCompat.requestPermissions(activity, arr, REQUEST_CODE_NONE);
        }
    }
}
