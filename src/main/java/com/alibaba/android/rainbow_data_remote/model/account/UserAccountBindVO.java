package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class UserAccountBindVO extends BaseVO {

	@Override
	public void parseResponse(JSONObject result) {
	}

}
