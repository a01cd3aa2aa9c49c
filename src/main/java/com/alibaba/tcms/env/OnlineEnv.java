/*
 * Provides fixed online endpoints and an IP list cached in the private "tcms_setting_sp"
 * preferences together with the time it was saved. getIpList discards the list once it is more
 * than a day old, and saveIpList writes the list and a new timestamp together.
 */
package com.alibaba.tcms.env;

import android.content.Context;
import android.content.SharedPreferences;

public class OnlineEnv implements TCMEnv {

	public static final String ALLOT_URL_KEY = "allot-a.push.example";
	public static final String DEFAULT_LOGIN_IP = "login-a.push.example";
	public static final String PUSH_IP_LIST_ONLINE_KEY = "push_ip_list_online_key";
	public static final String PUSH_IP_LIST_ONLINE_SET_TIME_KEY = "push_ip_list_online_set_time_key";
	/**
	 * The product is 86,400,000 ms, which fits in an int, so it does not overflow before widening
	 * to long.
	 */
	public static final long TIME_DAY = 1000 * 60 * 60 * 24;

	@Override
	public String getAllotUrl() {
		return ALLOT_URL_KEY;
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
		// Defaulting to now makes a missing timestamp count as fresh, so the stored list, or "",
		// is returned. Example: a list saved at 10:00 and read at 11:00 the next day is 25 h old,
		// which is more than 24 h, so "" is returned. OpenIMOnlineEnv uses the same time key, so
		// saving either list resets the age of both.
		long lastTime = sp.getLong(PUSH_IP_LIST_ONLINE_SET_TIME_KEY, now);
		String re = "";
		if (now - lastTime > TIME_DAY) {
			re = ""; // if ip list is older then 24 hours, ignore it
		} else {
			re = sp.getString(PUSH_IP_LIST_ONLINE_KEY, "");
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
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PUSH_IP_LIST_ONLINE_KEY, iplist);
		edit.putLong(PUSH_IP_LIST_ONLINE_SET_TIME_KEY,
				System.currentTimeMillis());
		edit.apply();
	}
}
