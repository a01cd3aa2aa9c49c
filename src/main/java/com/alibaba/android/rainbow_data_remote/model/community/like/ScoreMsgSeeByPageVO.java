/*
 * Parses the "result" text of a response as a JSON array into a list of ScoreMsgBean, exposed
 * through getMsgList.
 */
package com.alibaba.android.rainbow_data_remote.model.community.like;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class ScoreMsgSeeByPageVO extends BaseVO
{
	private List<ScoreMsgBean> msgList;

	@Override
	public void parseResponse(JSONObject response)
	{
		// A null response skips parsing, so msgList keeps its earlier value.
		if (response == null)
		{
			return;
		}
		String valueStr = response.getString("result");

		// The anonymous TypeReference carries the generic element type, so entries become
		// ScoreMsgBean objects.
		msgList = JSON.parseObject(valueStr, new TypeReference<List<ScoreMsgBean>>()
		{
		});
	}

	/**
	 * @return the msgList
	 */
	public List<ScoreMsgBean> getMsgList()
	{
		return msgList;
	}
}
