/*
 * Supplies the dev environment's fixed hosts and keeps its login address list in the shared
 * "tcms_setting_sp" preferences under its own key, so it never overwrites another environment's
 * list.
 */
package com.alibaba.tcms.env;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The dev environment: its list sits in "tcms_setting_sp" without a save time.
 */
public class DevEnv implements TCMEnv {

	public static final String ALLOT_URL_KEY = "allot.dev.push.example";
	public static final String DEFAULT_LOGIN_IP = "login.dev.push.example:13000";
	public static final String PUSH_IP_LIST_DEV_KEY = "push_ip_list_dev_key";

	@Override
	public String getAllotUrl() {
		return ALLOT_URL_KEY;
	}

	@Override
	public String getLogUploadUrl() {
		return "http://logs.dev.push.example/pushlogsrv";
	}

	@Override
	public String getIpList(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tcms_setting_sp",
				Context.MODE_PRIVATE);
		// Empty text when nothing was saved; TCMPushIO.startPush then falls back to getDefaultIp.
		return sp.getString(PUSH_IP_LIST_DEV_KEY, "");
	}

	@Override
	public String getDefaultIp() {
		return DEFAULT_LOGIN_IP;
	}

	@Override
	public void saveIpList(Context context, String iplist) {
		SharedPreferences sp = context.getSharedPreferences("tcms_setting_sp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PUSH_IP_LIST_DEV_KEY, iplist);
		// apply updates memory at once and writes to disk in the background.
		edit.apply();
	}
}
