/*
 * Tells whether this app is in the foreground. Before Lollipop it compares the top running task's
 * package with its own; from Lollipop on it checks its own process importance. defaultValue is
 * returned when the system lists no matching entry.
 */
package com.alibaba.android.luffy.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class ProcessUtils {

    private static ActivityManager.RunningTaskInfo getTopTaskInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the top one; an empty list gives null.
        List<ActivityManager.RunningTaskInfo> appProcessInfos = activityManager.getRunningTasks(1);
        if (appProcessInfos.isEmpty()) return null;
        return appProcessInfos.get(0);
    }

    /**
     * Linear search by exact process name; the first match wins, and null means no such process
     * was listed.
     */
    public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : appProcessInfos) {
            if (process.processName.equals(processName)) {
                return process;
            }
        }
        return null;
    }

    public static boolean isCurrentTop(Context context, boolean defaultValue) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.RunningTaskInfo taskInfo = getTopTaskInfo(context);
            if (taskInfo == null) {
                return defaultValue;
            }
            return context.getPackageName().equals(taskInfo.topActivity.getPackageName());
        }
        // The process is looked up under the package name, so only a process named like the
        // package counts; foreground means exactly IMPORTANCE_FOREGROUND.
        ActivityManager.RunningAppProcessInfo processInfo = getProcessInfo(context, context.getPackageName());
        if (processInfo == null) {
            return defaultValue;
        }
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
