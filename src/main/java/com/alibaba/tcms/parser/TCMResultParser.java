package com.alibaba.tcms.parser;

import com.alibaba.tcms.TCMResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a TCMResult from its text form; the subclass turns the data into its type.
 */
public abstract class TCMResultParser<T> {

	protected abstract T convertData(Object data);

	/** The result in {@code text}, or null when it is no result. */
	public TCMResult<T> unPackData(String text) {
		try {
			JSONObject json = new JSONObject(text);
			TCMResult<T> result = new TCMResult<T>();
			result.setCode(json.optInt("code", -1));
			result.setMsg(json.isNull("msg") ? null : json.optString("msg"));
			result.setData(json.isNull("data") ? null : convertData(json.opt("data")));
			return result;
		} catch (JSONException e) {
			return null;
		}
	}
}
