/*
 * Reads two plain values, count and gaodePic, from the "result" object of a response and exposes
 * them through getters.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

public class AoiPostCountVO extends BaseVO {

    private int count;
    private String gaodePic;

    public int getCount() {
        return count;
    }


    public String getGaodePic() {
        return gaodePic;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // A missing "result" object leaves object null, so the next line throws; the catch logs
        // it, and on a fresh instance count stays 0 and gaodePic stays null.
        try {
            JSONObject object = jsonObject.getJSONObject("result");
            // getIntValue gives 0 when "count" is absent.
            count = object.getIntValue("count");
            gaodePic = object.getString("gaodePic");
        } catch (Exception e) {
            LogUtils.error("AoiPostCountVO", "parseResponse aoi post count vo error e:" + e);
        }

    }
}
