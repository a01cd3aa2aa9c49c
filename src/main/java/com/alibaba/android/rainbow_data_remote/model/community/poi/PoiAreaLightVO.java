/*
 * Parses the "result" text of a response as a JSON array of CustomPoiBean into list, exposed
 * through getList.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.CustomPoiBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PoiAreaLightVO extends BaseVO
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
		String resultStr = response.getString("result");
		// parseArray takes the element class directly, so no TypeReference is needed here.
		list = JSON.parseArray(resultStr, CustomPoiBean.class);
	}

}
