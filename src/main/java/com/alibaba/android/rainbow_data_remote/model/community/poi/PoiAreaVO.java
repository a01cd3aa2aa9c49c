/*
 * Parses the "result" array text of a response into PoiAreaBean entries held in list.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class PoiAreaVO extends BaseVO
{
	/**
	 * Package-private, so classes in this package can read or replace it without getList.
	 */
	List<PoiAreaBean> list;

	/**
	 * @return the list
	 */
	public List<PoiAreaBean> getList()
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
		list = JSON.parseArray(resultStr, PoiAreaBean.class);
	}

}
