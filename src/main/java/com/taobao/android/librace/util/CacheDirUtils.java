/*
 * Picks a directory for cached files, preferring external storage and falling back to the internal
 * cache directory. getCacheDirectory checks in order the preference flag, the mount state and the
 * permission, and only then asks for the external directory. A null external result also falls
 * back, so callers always get a directory object back.
 */
package com.taobao.android.librace.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class CacheDirUtils {

    private static final String WRITE_STORAGE_PERMISSION =
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private CacheDirUtils() {
    }

    private static boolean hasWritePermission(Context context) {

        return context.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;

    }

    public static File getCacheDirectory(Context context) {
        // Defaults to preferring external storage.
        return getCacheDirectory(context, true);
    }

    public static File getExternalCacheDir(Context context) {
        // From API 9 the platform method is used directly; it may return null, which
        // getCacheDirectory handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return context.getExternalCacheDir();
        }

        final File dataDir = new File(
                context.getExternalFilesDir(null) + context.getPackageName()
                        + "/cache");
        // The return value of mkdirs is ignored, so the returned File may still not exist.
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        return dataDir;

    }

    public static boolean hasExternalStoragePermission(Context context) {
        // From API 19 an app's own external cache directory needs no storage permission, so the
        // check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return hasWritePermission(context);
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // treated as not mounted
        }
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static File getCacheDirectory(Context context,
                                         boolean preferExternal) {
        File appCacheDir = null;
        if (preferExternal && isExternalStorageMounted()
                && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        // Reached when external storage is not preferred, not mounted, lacks permission, or
        // getExternalCacheDir returned null.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        return appCacheDir;
    }

}
