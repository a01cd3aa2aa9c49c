/*
 * Keeps a heartbeat value per device in memory and mirrors the map as JSON under
 * "push_heart_freq_key" through PersistManager. getInstance(Context) must run first, because it
 * creates the singleton, stores the context and loads the map. featchInstance only returns
 * whatever instance exists, which is null before that. saveHeartbeatConfig updates the map and
 * rewrites the whole JSON on each call.
 */
package com.alibaba.tcms.heart;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.parser.MapJsonParser;
import com.alibaba.wxlib.store.PersistManager;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatManager {

	private static final String TAG = "HeartbeatManager";

	private Map<String, Integer> heartMap = null;
	public static HeartbeatManager instance = null;
	private Context context;

	private HeartbeatManager() {

	}

	public static synchronized HeartbeatManager featchInstance() {
		return instance;
	}

	public static synchronized HeartbeatManager getInstance(Context context) {
		if (instance == null) {
			instance = new HeartbeatManager();
			instance.context = context;
			initHeartMap();
		}

		return instance;
	}

	private static void initHeartMap() {
		WxLog.i(TAG, "beagin init heartMap------");
		instance.heartMap = new HashMap<String, Integer>();
		String heartJson = PersistManager.getInstance().getString(instance.context, "push_heart_freq_key", "");
		WxLog.i(TAG, "heatJson is:" + heartJson);
		// When nothing is stored, or only "{}", the packed empty map is written back. A non-empty
		// string that unpacks to no entries is reset to "".
		if (TextUtils.isEmpty(heartJson) || heartJson.equals("{}")) {
			String json = MapJsonParser.getInstance().packData(instance.heartMap);
			PersistManager.getInstance().putString(instance.context, "push_heart_freq_key", json);
		} else {
			instance.heartMap = MapJsonParser.getInstance().unPackData(heartJson);

			if (instance.heartMap.isEmpty()) {
				PersistManager.getInstance().putString(instance.context, "push_heart_freq_key", "");
			}
		}
	}

	public Integer getHeartbeat(String deviceId) {
		Integer result = heartMap.get(deviceId);

		// Missing and zero entries both fall back to 300, so storing 0 for a device acts like
		// having no setting.
		if (result == null || result == 0) {
			result = 300;
		}

		return result;
	}

	public void saveHeartbeatConfig(String deviceId, int heartbeat) {
		heartMap.put(deviceId, heartbeat);
		String json = MapJsonParser.getInstance().packData(instance.heartMap);
		PersistManager.getInstance().putString(context, "push_heart_freq_key", json);
	}

}
