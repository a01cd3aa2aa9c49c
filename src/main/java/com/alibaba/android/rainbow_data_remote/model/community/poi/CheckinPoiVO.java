/*
 * Response wrapper whose empty parseResponse reads nothing from the body, holding no data.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class CheckinPoiVO extends BaseVO
{

	@Override
	public void parseResponse(JSONObject response)
	{

	}
}
