/*
 * Keeps the raw "values" text from a face-search reply, found inside the object under the "result"
 * key; no beans are built from it here.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UserFaceSearchVO extends BaseVO {

    /**
     * Null until both "result" and its inner "values" key are present.
     */
    private String response;

    public String getResponse() {
        return response;
    }
    @Override
    public void parseResponse(JSONObject response) {
        if(response == null) return;
        try {
            String result = null;
            if(response.containsKey("result")) {
                result = response.getString("result");
            }
            if(result == null) return;
            JSONObject resultJSON = JSON.parseObject(result);
            if(resultJSON.containsKey("values")) {
                // The parameter is also named response, so this. is needed to write the field
                // rather than the argument.
                this.response = resultJSON.getString("values");
            }
        } catch (Exception e) {
            // Parse errors are printed and logged, then dropped, leaving the field as it was.
            e.printStackTrace();
            LogUtils.error("UserFaceSearchVO", "error = " + e.getMessage());
        }
    }
}
