/*
 * Provides online endpoints for the OpenIM channel, choosing the allot host by the running app's
 * package, and caches a day-limited IP list in the private "tcms_setting_sp" preferences. The list
 * has its own key but shares its timestamp key with OnlineEnv. A save from either class therefore
 * resets the age that both getIpList methods check.
 */
package com.alibaba.tcms.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.wxlib.util.SysUtil;

public class OpenIMOnlineEnv implements TCMEnv {

	public static final String ALLOT_URL_QN = "allot-d.push.example";
	public static final String ALLOT_URL_HTTP = "allot-b.push.example";
	public static final String ALLOT_URL_HTTPS = "allot-c.push.example";

	public static final String DEFAULT_LOGIN_IP = "login-b.push.example";
	public static final String PUSH_IP_LIST_OPENIM_ONLINE_KEY = "push_ip_list_openim_online_key";
	public static final String PUSH_IP_LIST_ONLINE_SET_TIME_KEY = "push_ip_list_online_set_time_key";
	public static final long TIME_DAY = 1000 * 60 * 60 * 24;

	private static final String QN_PACKAGE = "com.taobao.qianniu";

	@Override
	public String getAllotUrl() {
		// Only an app whose package name equals QN_PACKAGE gets ALLOT_URL_QN. Every other package
		// gets ALLOT_URL_HTTP.
		return (QN_PACKAGE.equals(SysUtil.sApp.getPackageName())) ? (ALLOT_URL_QN)
				: (ALLOT_URL_HTTP);
	}

	@Override
	public String getLogUploadUrl() {
		return "http://logs.push.example/pushlogsrv";
	}

	@Override
	public String getIpList(Context context) {
		long now = System.currentTimeMillis();
		SharedPreferences sp = context.getSharedPreferences("tcms_setting_sp",
				Context.MODE_PRIVATE);
		// A missing timestamp defaults to now, so the age is 0 and the stored list is returned. A
		// clock set back makes the age negative, with the same result.
		long lastTime = sp.getLong(PUSH_IP_LIST_ONLINE_SET_TIME_KEY, now);
		String re = "";
		if (now - lastTime > TIME_DAY) {
			re = ""; // if ip list is older then 24 hours, ignore it
		} else {
			re = sp.getString(PUSH_IP_LIST_OPENIM_ONLINE_KEY, "");
		}
		return re;
	}

	@Override
	public String getDefaultIp() {
		return DEFAULT_LOGIN_IP;
	}

	@Override
	public void saveIpList(Context context, String iplist) {
		SharedPreferences sp = context.getSharedPreferences("tcms_setting_sp",
				Context.MODE_PRIVATE);
		String localIpList = sp.getString(PUSH_IP_LIST_OPENIM_ONLINE_KEY, "");
		// An unchanged non-empty list is not rewritten; only its timestamp is refreshed, so it
		// expires 24 hours after it was last saved.
		if (!TextUtils.isEmpty(localIpList) && localIpList.equals(iplist)) {
			sp.edit().putLong(PUSH_IP_LIST_ONLINE_SET_TIME_KEY, System.currentTimeMillis()).apply();
			return;
		}
		// A changed or first list is written in one apply, together with a new timestamp.
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PUSH_IP_LIST_OPENIM_ONLINE_KEY, iplist);
		edit.putLong(PUSH_IP_LIST_ONLINE_SET_TIME_KEY,
				System.currentTimeMillis());
		edit.apply();
	}
}
