/*
 * Turns a response into one RefreshPostScoreBean by parsing the text under its "result" key;
 * callers read it through getScoreBean after parseResponse runs.
 */
package com.alibaba.android.rainbow_data_remote.model.community.like;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class RefreshPostScoreVO extends BaseVO
{
	private RefreshPostScoreBean scoreBean;

	@Override
	public void parseResponse(JSONObject response)
	{
		// A null response leaves scoreBean as it was, null if never parsed.
		if(response ==null)
		{
			return;
		}
		String valueStr = response.getString("result");
		scoreBean = JSON.parseObject(valueStr, RefreshPostScoreBean.class);
	}
	/**
	 * @return the scoreBean
	 */
	public RefreshPostScoreBean getScoreBean()
	{
		return scoreBean;
	}

}
