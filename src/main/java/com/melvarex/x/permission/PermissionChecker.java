/*
 * Reports whether the app holds given permissions: hasPermission asks the platform about one name,
 * and the array helpers call it element by element, stopping at the first denial or the first
 * grant.
 */
package com.melvarex.x.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

/**
 * 权限检查
 */

public class PermissionChecker {
    /**
     * 检查权限
     * @param context   context
     * @param permission 权限名称
     * @return true：已授予权限，false：未授予权限或检查失败
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }

        // From API 23 the check goes through Context.checkSelfPermission, invoked by reflection;
        // anything thrown there is logged and counted as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int result
                    = (int) Class.forName("android.content.Context")
                    .getMethod("checkSelfPermission"
                        , String.class).invoke(
                        context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Throwable throwable) {
                SWLog.tag("e").w(throwable, "permissionCheck fail");
                return false;
            }

        } else {
            // Older releases ask the PackageManager about this app's own package name instead.
            if (context.getPackageManager().checkPermission
                (permission, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {

        // An empty array yields true; a null array throws NullPointerException at
        // permissions.length.
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(context, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAnyPermission(Context context, String[] permissions) {

        // An empty array yields false, since no element can grant.
        for (int i = 0; i < permissions.length; i++) {
            if (hasPermission(context, permissions[i])) {
                return true;
            }
        }
        return false;
    }
}
