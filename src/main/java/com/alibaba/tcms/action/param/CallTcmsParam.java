package com.alibaba.tcms.action.param;

import com.alibaba.tcms.DeviceToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of a call to the push service, sent as the query of the command URI.
 */
public class CallTcmsParam {

	public String appKey;
	public String str1;
	public boolean bool1;
	public DeviceToken token;

	public CallTcmsParam(String appKey) {
		this.appKey = appKey;
	}

	/** The parameters in {@code text}; empty ones when it is no parameter text. */
	public static CallTcmsParam parse(String text) {
		CallTcmsParam param = new CallTcmsParam(null);
		if (text == null || text.length() == 0) {
			return param;
		}
		try {
			JSONObject json = new JSONObject(text);
			param.appKey = json.optString("appKey", null);
			param.str1 = json.optString("str1", null);
			param.bool1 = json.optBoolean("bool1");
			JSONObject token = json.optJSONObject("token");
			if (token != null) {
				param.token = DeviceToken.fromJson(token);
			}
		} catch (JSONException e) {
			param.str1 = text;
		}
		return param;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("appKey", appKey);
			json.put("str1", str1);
			json.put("bool1", bool1);
			if (token != null) {
				json.put("token", token.toJson());
			}
		} catch (JSONException e) {
			return "{}";
		}
		return json.toString();
	}
}
