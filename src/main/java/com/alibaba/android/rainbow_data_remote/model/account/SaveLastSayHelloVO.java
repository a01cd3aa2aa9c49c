/*
 * Serves a call whose reply holds nothing to keep, so parseResponse ignores the response body.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class SaveLastSayHelloVO extends BaseVO {

	@Override
	public void parseResponse(JSONObject result) {
	}

}
