/*
 * Extracts faceId from a response's "result". faceId is left unchanged when the response, "result"
 * or the key is missing, and parsing exceptions are logged rather than thrown.
 */
package com.alibaba.android.rainbow_data_remote.model.account;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class RegisterForReplenishVO extends BaseVO {
	private String faceId;

	public String getFaceId() {
		return faceId;
	}

	@Override
	public void parseResponse(JSONObject result) {
		if (result == null)
			return;
		try {

			if(result.containsKey("result")){
				// "result" is read as text and parsed again, so this path works whether the server
				// sends an object or a JSON string.
				JSONObject json = JSON.parseObject(result.getString("result"));

				if(json == null){
					return;
				}
				if(json.containsKey("faceId")){
					faceId = json.getString("faceId");
				}
			}
		} catch (Exception e) {
			LogUtils.error("RegisterForReplenishVO", "exception: " + e.getMessage());
		}
	}

}
