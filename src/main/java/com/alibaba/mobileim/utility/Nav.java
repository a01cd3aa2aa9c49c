package com.alibaba.mobileim.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Resolves an intent to the activity that would handle it, without failing when none does.
 */
public class Nav {

    /** The intent, pointed at the activity that handles it when there is one. */
    public static Intent resolveActivitySafe(Context context, PackageManager packageManager, Intent intent) {
        if (intent.getComponent() == null && packageManager != null) {
            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return intent;
    }
}
