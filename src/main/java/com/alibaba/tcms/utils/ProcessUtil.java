/*
 * Names the running process through SysUtil and the app's main process from its application info;
 * equal names mean the caller is in the main process.
 */
package com.alibaba.tcms.utils;

import android.content.Context;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Names of this app's processes.
 */
public class ProcessUtil {

	public static String getCurProcessName(Context context) {
		return SysUtil.getCurProcessName(context);
	}

	public static String getMainProcessName(Context context) {
		return context.getApplicationInfo().processName;
	}
}
