/*
 * Turns a response into a list of ShanMengGifBean, taken from the "data" array inside "result".
 * The list is exposed through getGifs and is null before any successful parse.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class ShanMengHotRequestVO extends BaseVO {
	private List<ShanMengGifBean> gifs;

	public List<ShanMengGifBean> getGifs() {
		return gifs;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null)
			return;
		// The body is serialized and parsed again so that "result" can be read as text, whether it
		// arrives as an object or as a string.
		String jsonData = result.toJSONString();
		String dataObject = JSON.parseObject(new String(jsonData)).getString("result");
		try {
			// Converting "data" with a TypeReference keeps the generic element type. A failure
			// here is logged, and gifs keeps its earlier value.
			gifs = JSON.parseObject(JSON.parseObject(dataObject).getString("data"), new TypeReference<List<ShanMengGifBean>>() {
			});
		} catch (Exception e) {
			LogUtils.error("BaseVO", "failed to parse data: " + e);
		}
	}
}
