/*
 * Parses the "result" text of a response as an array of CustomPoiBean into list, read back through
 * getList.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.CustomPoiBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class DevicePoiVO extends BaseVO
{
	private List<CustomPoiBean> list;

	/**
	 * @return the list
	 */
	public List<CustomPoiBean> getList()
	{
		return list;
	}

	@Override
	public void parseResponse(JSONObject response)
	{
		if (response == null)
		{
			return;
		}
		String valueStr = response.getString("result");
		// A missing or null "result" leaves list untouched instead of overwriting it, so getList
		// may return null or a list from an earlier parse.
		if (valueStr != null)
		{
			list = JSON.parseObject(valueStr, new TypeReference<List<CustomPoiBean>>()
			{
			});
		}
	}
}
