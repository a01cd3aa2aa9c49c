/*
 * Turns a scene-detection response into one label string: the first entry of the objects array
 * supplies it, and the fallback is "other".
 */
package com.alibaba.android.rainbow_data_remote.model.effect;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AISceneDetectVO extends BaseVO {

    private String detectResult;

    public String getDetectResult() {
        return detectResult;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        // This is set before the empty check, so any non-null response without objects yields
        // "other". A null response leaves the field null.
        detectResult = "other";
        String value = data.getString("objects");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        List<String> objects = JsonParseUtil.parserJsonArray(String.class, value);
        if (objects != null && objects.size() > 0) {
            // Each array element comes back as JSON text and is parsed again here. Only the first
            // element's label is used: [{label:"food"},{label:"pet"}] gives "food".
            detectResult = JSON.parseObject(objects.get(0)).getString("label");
        }
    }

}
