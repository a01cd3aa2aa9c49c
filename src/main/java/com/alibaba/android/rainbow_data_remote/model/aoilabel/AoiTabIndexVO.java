/*
 * Converts a response's "result" array into a list of AoiIndexBean through JsonParseUtil, exposed
 * by getAoiIndexList.
 */
package com.alibaba.android.rainbow_data_remote.model.aoilabel;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AoiTabIndexVO extends BaseVO {
	private List<AoiIndexBean> aoiIndexList;

	public List<AoiIndexBean> getAoiIndexList() {
		return aoiIndexList;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null) {
			return;
		}
		String jsonData = result.toJSONString();
		// The body is serialized and parsed again so that "result" can be passed on as text. A
		// null response returns early and leaves the list unchanged.
		String dataObject = JSON.parseObject(new String(jsonData)).getString("result");
		aoiIndexList = JsonParseUtil.parserJsonArray(AoiIndexBean.class, dataObject);
	}
}
