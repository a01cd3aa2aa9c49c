// Stand-in for AndPermission (com.yanzhenjie:permission 1.x): runtime permission requests through
// Android's permission API, checks, and the rationale / go-to-settings dialogs.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public final class AndPermission {
    private AndPermission() {}

    public static Request with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public static Request with(Context context) {
        return new PermissionRequest(context);
    }

    public static boolean hasPermission(Context context, String... permissions) {
        return hasPermission(context, Arrays.asList(permissions));
    }

    public static boolean hasPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** True when one of these is denied and Android would no longer show its request dialog. */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        Activity activity = PermissionRequest.activity(context);
        if (activity == null) return false;
        for (String permission : deniedPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Context context, String... deniedPermissions) {
        return hasAlwaysDeniedPermission(context, Arrays.asList(deniedPermissions));
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }
}
