/*
 * Stores the raw "result" text of a reply, unparsed, for getResult. It stays null if the response
 * is null or lacks that key.
 */
package com.alibaba.android.rainbow_data_remote.model.resource;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class QueryResourceByIdVO extends BaseVO {

    @Override
    public void parseResponse(JSONObject response) {
        if (null == response) {
            return;
        }

        // containsKey guards the assignment, so a reply without "result" leaves the previous value
        // in place.
        if (response.containsKey("result")) {
            result = response.getString("result");
        }
    }

    private String result;

    public String getResult() {
        return result;
    }

}
