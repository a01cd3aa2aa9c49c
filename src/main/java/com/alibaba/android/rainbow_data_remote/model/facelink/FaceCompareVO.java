/*
 * Reports whether two faces match, read as isSame from the JSON object string in the result field.
 */
package com.alibaba.android.rainbow_data_remote.model.facelink;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FaceCompareVO extends BaseVO {

    private boolean same;

    public boolean isSame() {
        return same;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        JSONObject resultJson = JSON.parseObject(jsonObject.getString("result"));
        // Unboxes the parsed Boolean into the primitive field that isSame returns.
        same = resultJson.getBoolean("isSame");
    }


}
