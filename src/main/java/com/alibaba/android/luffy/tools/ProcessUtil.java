/*
 * Decides whether the app's own process is in the foreground. Before Lollipop it compares the
 * package of the top task's activity; from Lollipop on it checks the process importance. When
 * neither check gives an answer, it returns the caller's default. getProcessInfo is the lookup by
 * process name used for the newer check.
 */
package com.alibaba.android.luffy.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class ProcessUtil {

	/** 获取指定进程名的进程信息 */
	public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
			// Exact name match, so a secondary process such as "pkg:push" does not match "pkg".
			if (processInfo.processName.equals(packageName)) {
				return processInfo;
			}
		}
		return null;
	}

	/** 获取当前task栈顶 */
	private static ActivityManager.RunningTaskInfo getTopTask(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one on top, so an empty list means nothing can be
		// decided.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		return !runningTasks.isEmpty() ? runningTasks.get(0) : null;
	}

	/** 判断当前进程是否在前台, 无法判断时返回def */
	public static boolean isCurrentTop(Context context, boolean def) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager.RunningTaskInfo top = getTopTask(context);
			if (top != null) {
				return context.getPackageName().equals(top.topActivity.getPackageName());
			}
		} else {
			ActivityManager.RunningAppProcessInfo processInfo = getProcessInfo(context, context.getPackageName());
			if (processInfo != null) {
				// Only IMPORTANCE_FOREGROUND counts; a process that is merely visible or running a
				// service yields false.
				return processInfo.importance ==
						ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return def;
	}
}
