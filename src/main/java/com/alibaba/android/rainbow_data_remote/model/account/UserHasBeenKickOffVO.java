/*
 * Reads the boolean "result" of a response into a field exposed by getResult, which reads false
 * until a response sets it.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UserHasBeenKickOffVO extends BaseVO {

	private boolean result;


	public boolean getResult() {
		return result;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null)
			return;
		String jsonData = result.toJSONString();
		// The body is serialized and parsed again before "result" is read. A null response keeps
		// the previous value.
		this.result = JSON.parseObject(new String(jsonData)).getBoolean("result");
	}
}
