/*
 * Checks whether the process on the other side of the current Binder call holds a permission,
 * returning PERMISSION_GRANTED or PERMISSION_DENIED. Outside a Binder call, that process is this
 * one. Null arguments throw IllegalArgumentException.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.os.Binder;

/**
 * 权限检查
 */
public class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        if (null == permission || null == context) {
            throw new IllegalArgumentException("context or permission is null");
        }

        return context.checkPermission(permission, Binder.getCallingPid(), Binder.getCallingUid());
    }

}
