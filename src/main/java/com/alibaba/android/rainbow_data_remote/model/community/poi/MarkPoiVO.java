/*
 * Response wrapper whose parseResponse ignores the body, so no data is kept from it.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class MarkPoiVO extends BaseVO
{
	@Override
	public void parseResponse(JSONObject response)
	{
		// do nothing
	}
}
