/*
 * Reads a list of tag strings from the "data" array inside a response's "result" and exposes it
 * through getTags.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class ShanMengTagRequestVO extends BaseVO {
	private List<String> tags;

	public List<String> getTags() {
		return tags;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null)
			return;
		String jsonData = result.toJSONString();
		String dataObject = JSON.parseObject(new String(jsonData)).getString("result");
		try {
			// "data" is fetched as text and converted with a TypeReference so the String element
			// type is kept. A malformed array is logged, and tags keeps its earlier value.
			tags = JSON.parseObject(JSON.parseObject(dataObject).getString("data"), new TypeReference<List<String>>() {
			});
		} catch (Exception e) {
			LogUtils.error("BaseVO", "failed to parse data: " + e);
		}
	}
}
