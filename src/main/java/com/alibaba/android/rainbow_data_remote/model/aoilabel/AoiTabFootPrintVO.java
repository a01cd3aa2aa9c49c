/*
 * Reads one page of AoiIndexBean entries, plus the cursor for the next page, from a response's
 * "result" object. Both are exposed through getters.
 */
package com.alibaba.android.rainbow_data_remote.model.aoilabel;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AoiTabFootPrintVO extends BaseVO {
	private long nextCursor;
	private List<AoiIndexBean> aoiIndexList;

	public List<AoiIndexBean> getAoiIndexList() {
		return aoiIndexList;
	}

	public long getNextCursor() {
		return nextCursor;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null) {
			return;
		}
		String jData = result.getString("result");
		// An empty or missing "result" leaves both fields as they were.
		if (!TextUtils.isEmpty(jData)) {
			JSONObject jDataObject = JSON.parseObject(jData);
			// getLongValue returns a primitive, so a missing "nextCursor" yields 0.
			nextCursor = jDataObject.getLongValue("nextCursor");
			String values = jDataObject.getString("values");
			// The "values" array is handed to JsonParseUtil as text and converted into the list.
			aoiIndexList = JsonParseUtil.parserJsonArray(AoiIndexBean.class, values);
		}
	}
}
