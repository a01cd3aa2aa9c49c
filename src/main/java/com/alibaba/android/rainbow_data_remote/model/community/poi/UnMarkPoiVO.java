/*
 * Response wrapper whose parseResponse ignores the body, leaving nothing to read back.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class UnMarkPoiVO extends BaseVO
{

	@Override
	public void parseResponse(JSONObject response)
	{
		// do nothing
	}
}
