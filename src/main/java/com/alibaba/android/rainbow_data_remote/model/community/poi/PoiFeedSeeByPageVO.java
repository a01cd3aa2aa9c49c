/*
 * Reads a paged post feed from a response: "result" is an object holding an optional "poiPic"
 * string and a "postResultResultList" object, whose "nextCursor" and "values" array fill
 * nextCursor and postlist.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class PoiFeedSeeByPageVO extends BaseVO
{
	/**
	 * Labels the log line written in parseResponse.
	 */
	public static final String TAG = "CommunityFeedSeeByPageVO";

	List<PostBean> postlist;
	private String poiPic;

	public PoiFeedSeeByPageVO()
	{
	}

	private long nextCursor;

	public long getNextCursor()
	{
		return nextCursor;
	}

	public String getPoiPic()
	{
		return poiPic;
	}

	public List<PostBean> getPostlist()
	{
		return postlist;
	}

	@Override
	public void parseResponse(JSONObject response)
	{
		if (response == null)
		{
			return;
		}
		JSONObject result = response.getJSONObject("result");
		// poiPic is set only when the key is present, so an absent key keeps the earlier value.
		if (result.containsKey("poiPic"))
		{
			poiPic = result.getString("poiPic");
		}

		LogUtils.warn(TAG, result.toJSONString());

		JSONObject postResultResultList = result.getJSONObject("postResultResultList");
		// getLongValue yields 0 when "nextCursor" is absent or null.
		nextCursor = postResultResultList.getLongValue("nextCursor");
		String listStr = postResultResultList.getString("values");
		postlist = JSON.parseObject(listStr, new TypeReference<List<PostBean>>()
		{
		});

	}
}
