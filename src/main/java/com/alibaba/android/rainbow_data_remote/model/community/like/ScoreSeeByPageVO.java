/*
 * Parses the "result" text of a response as an array of PostScoreModel entries into list. The
 * nextCursor field is not read from the response; it holds only what setNextCursor stores, 0 by
 * default, and setList can replace the parsed list.
 */
package com.alibaba.android.rainbow_data_remote.model.community.like;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class ScoreSeeByPageVO extends BaseVO
{
	private List<PostScoreModel> list;

	private long nextCursor;

	public List<PostScoreModel> getList()
	{
		return list;
	}

	public long getNextCursor()
	{
		return nextCursor;
	}

	@Override
	public void parseResponse(JSONObject response)
	{
		// On a null response both fields keep their current values.
		if (response == null)
		{
			return;
		}
		String valueStr = response.getString("result");

		// TypeReference keeps the element type so entries are built as PostScoreModel objects.
		list = JSON.parseObject(valueStr, new TypeReference<List<PostScoreModel>>()
		{
		});
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<PostScoreModel> list)
	{
		this.list = list;
	}

	/**
	 * @param nextCursor
	 *            the nextCursor to set
	 */
	public void setNextCursor(long nextCursor)
	{
		this.nextCursor = nextCursor;
	}

}
