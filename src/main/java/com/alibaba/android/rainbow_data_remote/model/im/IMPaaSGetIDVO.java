/*
 * Copies the long under the response's "result" key into id, which getId returns after
 * parseResponse runs.
 */
package com.alibaba.android.rainbow_data_remote.model.im;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

/**
 * Title: IMPaaSGetIDVO
 */
public class IMPaaSGetIDVO extends BaseVO {
    long id;

    public long getId() {
        return id;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        // getLongValue gives 0 when "result" is absent or null, so id is then 0.
        this.id = result.getLongValue("result");
    }
}
