/*
 * Provides test endpoints, where the default login address includes its port. The IP list is kept
 * without expiry under its own key in the private "tcms_setting_sp" preferences.
 */
package com.alibaba.tcms.env;

import android.content.Context;
import android.content.SharedPreferences;

public class TestEnv implements TCMEnv {

	public static final String ALLOT_URL_KEY = "allot.test.push.example";
	public static final String DEFAULT_LOGIN_IP = "login.test.push.example:13000";
	public static final String PUSH_IP_LIST_TEST_KEY = "push_ip_list_test_key";

	@Override
	public String getAllotUrl() {
		return ALLOT_URL_KEY;
	}

	@Override
	public String getLogUploadUrl() {
		return "http://10.125.5.71:8080/pushlogsrv";
	}

	@Override
	public String getIpList(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tcms_setting_sp",
				Context.MODE_PRIVATE);
		// Unlike the online classes, no age check applies here. A saved list is returned until it
		// is overwritten, and "" is returned before any save.
		return sp.getString(PUSH_IP_LIST_TEST_KEY, "");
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
		edit.putString(PUSH_IP_LIST_TEST_KEY, iplist);
		edit.apply();
	}
}
