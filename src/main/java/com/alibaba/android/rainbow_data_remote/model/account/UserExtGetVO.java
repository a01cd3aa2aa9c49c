/*
 * Keeps a response's "result" value as text, exposed by getResult. An object or array comes back
 * as its JSON string.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UserExtGetVO extends BaseVO {
	private String result;

	public String getResult() {
		return result;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null) {
			return;
		}

		// A null response returns early and leaves the stored result unchanged.
		String jsonData = result.toJSONString();
		String dataObject = JSON.parseObject(new String(jsonData)).getString("result");
		this.result = dataObject;

	}

}
