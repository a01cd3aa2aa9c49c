package com.alibaba.tcms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a push service call: code 0 is success, with the data; else a code and message.
 * Its text form (toString) is what the service sends back and TCMResultParser reads.
 */
public class TCMResult<T> {

	private int code = -1;
	private String msg;
	private T data;

	public TCMResult() {
	}

	public TCMResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", msg == null ? JSONObject.NULL : msg);
			json.put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			return "{\"code\":" + code + "}";
		}
		return json.toString();
	}
}
