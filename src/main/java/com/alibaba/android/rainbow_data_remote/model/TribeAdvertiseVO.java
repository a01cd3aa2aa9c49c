/*
 * Deserializes the data's "result" value, read as text, into a TribeAdvertiseBean.
 */
package com.alibaba.android.rainbow_data_remote.model;

import com.alibaba.android.rainbow_data_remote.model.bean.TribeAdvertiseBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TribeAdvertiseVO extends BaseVO {
    private TribeAdvertiseBean tribeAdvertise;

    public TribeAdvertiseBean getTribeAdvertise() {
        return tribeAdvertise;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data != null) {
            tribeAdvertise = JSON.parseObject(data.getString("result"), TribeAdvertiseBean.class);
        }
    }

    /**
     * Lets code outside parsing replace the parsed bean directly, for example with a value built
     * elsewhere.
     */
    public void setTribeAdvertise(TribeAdvertiseBean tribeAdvertise) {
        this.tribeAdvertise = tribeAdvertise;
    }
}
