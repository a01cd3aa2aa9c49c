/*
 * Keeps the nested "result"."settings" object of the response as a JSON string in settings.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class GetUserSettingVO extends BaseVO {
    private String settings;

    public String getSettings() {
        return settings;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        // Each missing key or null object returns early and leaves settings null. Exceptions, such
        // as a "result" value that is not an object, are printed and logged instead of propagating
        // to createVOByMtopResponse.
        try {
            if (!data.containsKey("result")) {
                return;
            }
            JSONObject result = data.getJSONObject("result");
            if (result == null) {
                return;
            }
            if (!result.containsKey("settings")) {
                return;
            }
            JSONObject settings = result.getJSONObject("settings");
            if (settings == null) {
                return;
            }
            this.settings = settings.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("GetUserLabelVO", e.toString());
        }
    }
}
