/*
 * Turns the data's "result" value into a PublishBean, logging the whole data object at info level
 * first.
 */
package com.alibaba.android.rainbow_data_remote.model;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.bean.PublishBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PublishVO extends BaseVO {
    private PublishBean bean;

    public PublishBean getBean() {
        return bean;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        LogUtils.i("PublishVO", data.toJSONString());

        // The value is read as text and deserialized on its own; a missing or empty result skips
        // parsing and leaves bean null.
        String result = data.getString("result");
        if (!TextUtils.isEmpty(result)) {
            this.bean = JSON.parseObject(result, PublishBean.class);
        }
    }
}
