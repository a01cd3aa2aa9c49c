/*
 * Parses a search response into the "keyword" value and a ShanMengGifBean list, both read from the
 * "data" array of the same "result" object. The list is returned by getGifs.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class ShanMengSearchRequestVO extends BaseVO {
	String keyword;

	private List<ShanMengGifBean> gifs;

	public List<ShanMengGifBean> getGifs() {
		return gifs;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null)
			return;
		String jsonData = result.toJSONString();
		// The body is serialized, parsed again, and "result" is read as text and parsed into an
		// object, so both "keyword" and "data" come from that one object.
		JSONObject jsonObject = JSON.parseObject(JSON.parseObject(new String(jsonData))
				.getString("result"));
		keyword = jsonObject.getString("keyword");
		// Only the list conversion is guarded: if it fails, keyword is already set while gifs
		// keeps its previous value.
		try {
			gifs = JSON.parseObject(jsonObject.getString("data"), new TypeReference<List<ShanMengGifBean>>() {
			});
		} catch (Exception e) {
			LogUtils.error("BaseVO", "failed to parse data: " + e);
		}
	}

}
