/*
 * Response wrapper whose parseResponse ignores the body, so it carries no parsed data.
 */
package com.alibaba.android.rainbow_data_remote.model.community.like;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class ScoreSendWithMoodVO extends BaseVO
{
	@Override
	public void parseResponse(JSONObject response)
	{
		// do nothing
	}
}
