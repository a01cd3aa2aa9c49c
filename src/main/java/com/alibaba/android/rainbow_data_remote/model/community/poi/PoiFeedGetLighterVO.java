/*
 * Parses the "result" text of a response as one PoiLighterBean object, stored in bean; setBean can
 * replace it afterward.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PoiFeedGetLighterVO extends BaseVO
{

	public PoiFeedGetLighterVO()
	{
	}

	private PoiLighterBean bean;

	/**
	 * @return the bean
	 */
	public PoiLighterBean getBean()
	{
		return bean;
	}

	@Override
	public void parseResponse(JSONObject response)
	{
		// On a null response the current bean stays, null unless set before.
		if (response == null)
		{
			return;
		}

		String resultStr = response.getString("result");
		bean = JSON.parseObject(resultStr, PoiLighterBean.class);
	}

	/**
	 * @param bean
	 *            the bean to set
	 */
	public void setBean(PoiLighterBean bean)
	{
		this.bean = bean;
	}

}
