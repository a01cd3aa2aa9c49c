/*
 * Provides sandbox endpoints at fixed addresses and an IP list kept in the application's default
 * shared preferences, with no timestamp or expiry.
 */
package com.alibaba.tcms.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SandBoxEnv implements TCMEnv {

	public static final String PUSH_IP_LIST_SANDBOX_KEY = "push_ip_list_sandbox_key";
	public static final String DEFAULT_LOGIN_IP = "203.0.113.10:443";
	private static final String ALLOT_URL = "203.0.113.10";

	@Override
	public String getAllotUrl() {
		return ALLOT_URL;
	}

	@Override
	public String getLogUploadUrl() {
		return "http://203.0.113.20/pushlogsrv";
	}

	@Override
	public String getIpList(Context context) {
		SharedPreferences execution = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" until saveIpList runs. EnvManager.resetEnvType clears the default
		// preferences, which also removes this list.
		return execution.getString(PUSH_IP_LIST_SANDBOX_KEY, "");
	}

	@Override
	public String getDefaultIp() {
		return DEFAULT_LOGIN_IP;
	}

	@Override
	public void saveIpList(Context context, String iplist) {
		// Each save overwrites the earlier list, even when the list has not changed.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PUSH_IP_LIST_SANDBOX_KEY, iplist);
		edit.apply();
	}

}
