package com.alibaba.tcms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push token of this device from one vendor channel (type), its certificate and value.
 */
public class DeviceToken {

	private String cert;
	private int type;
	private String value;

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("cert", cert);
			json.put("type", type);
			json.put("value", value);
		} catch (JSONException e) {
			// the values are plain; nothing to report
		}
		return json;
	}

	public static DeviceToken fromJson(JSONObject json) {
		DeviceToken token = new DeviceToken();
		token.cert = json.optString("cert", null);
		token.type = json.optInt("type");
		token.value = json.optString("value", null);
		return token;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
