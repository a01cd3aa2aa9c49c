/*
 * Parses the info of one tribe. The "result" entry is taken as JSON text, mapped to a
 * TribeInfoBean through JsonParseUtil.parserJsonObject, and returned by getTribeInfo.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetTribeInfoVO extends BaseVO {
    private TribeInfoBean tribeInfo;

    public TribeInfoBean getTribeInfo() {
        return tribeInfo;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }

        // Serializing and parsing again gives a separate root object with the same content as
        // data.
        String json = data.toJSONString();
        JSONObject root = JSON.parseObject(new String(json));
        String result = root.getString("result");
        // Null or "" skips the mapping and leaves tribeInfo unchanged.
        if (!TextUtils.isEmpty(result)) {
            tribeInfo = JsonParseUtil.parserJsonObject(TribeInfoBean.class, result);
        }
    }

}
