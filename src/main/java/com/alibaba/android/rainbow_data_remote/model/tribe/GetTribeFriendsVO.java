/*
 * Reads a friend count and a list of avatar image strings from the "result" object of a
 * tribe-friends response.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class GetTribeFriendsVO extends BaseVO {

	private int tribeFriendCount;
	private List<String> tribeFriendAvatar;

	public List<String> getTribeFriendAvatar() {
		return tribeFriendAvatar;
	}

	public int getTribeFriendCount() {
		return tribeFriendCount;
	}

	@Override
	public void parseResponse(JSONObject data) {
		if (data == null) {
			return;
		}

		JSONObject tribeFriendObj = data.getJSONObject("result");
		if (tribeFriendObj != null) {
			// friendCount must be present: getInteger returns null for a missing key, and unboxing
			// null into the int field throws NullPointerException.
			tribeFriendCount = tribeFriendObj.getInteger("friendCount");
			String imageStr = tribeFriendObj.getString("images");
			// The avatar list is parsed only when "images" is non-empty; otherwise
			// tribeFriendAvatar stays null on a new object.
			if (!TextUtils.isEmpty(imageStr)) {
				tribeFriendAvatar = JsonParseUtil.parserJsonArray(String.class, imageStr);
			}
		}

	}
}
