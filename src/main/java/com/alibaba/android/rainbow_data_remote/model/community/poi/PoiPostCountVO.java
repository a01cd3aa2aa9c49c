/*
 * Reads an integer count from the "result" key of a response, exposed through getCount.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class PoiPostCountVO extends BaseVO
{

	public PoiPostCountVO()
	{
	}

	int count;

	/**
	 * @return the count
	 */
	public int getCount()
	{
		return count;
	}

	@Override
	public void parseResponse(JSONObject response)
	{
		if (response == null)
		{
			return;
		}
		// getIntValue gives 0 when "result" is absent or null.
		count = response.getIntValue("result");
	}
}
