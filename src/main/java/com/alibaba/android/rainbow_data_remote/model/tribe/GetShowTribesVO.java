/*
 * Parses a list of tribe identifiers as strings. The "result" entry is taken as JSON text, read as
 * a string array through JsonParseUtil, and returned by getTribeList.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class GetShowTribesVO extends BaseVO {

	private List<String> tribeList;

	public List<String> getTribeList() {
		return tribeList;
	}

	@Override
	public void parseResponse(JSONObject data) {
		if (data == null) {
			return;
		}

		// The payload is serialized and parsed again, so root holds the same keys as data.
		String json = data.toJSONString();
		JSONObject root = JSON.parseObject(new String(json));
		String result = root.getString("result");

		// Null or "" skips parsing, and tribeList stays null on a new object.
		if (!TextUtils.isEmpty(result)) {
			tribeList = JsonParseUtil.parserJsonArray(String.class, result);
		}
	}

}
