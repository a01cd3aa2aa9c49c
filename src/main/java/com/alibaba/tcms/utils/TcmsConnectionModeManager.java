package com.alibaba.tcms.utils;

import com.alibaba.wxlib.util.SysUtil;

import android.content.Context;

/**
 * Keeps the connection ratio the server asked the push channel to use.
 */
public class TcmsConnectionModeManager {

	private static final TcmsConnectionModeManager instance = new TcmsConnectionModeManager();

	public static TcmsConnectionModeManager getInstance() {
		return instance;
	}

	public void saveConnectionMode(float connectionRatio) {
		SysUtil.sApp.getSharedPreferences("tcms_setting_sp", Context.MODE_PRIVATE).edit()
				.putFloat("tcms_connection_ratio", connectionRatio).apply();
	}
}
