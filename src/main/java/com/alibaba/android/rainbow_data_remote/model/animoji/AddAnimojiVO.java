/*
 * Maps a response's "result" into a single PhotoWallMediaBean, which callers can read or replace
 * through getBean and setBean.
 */
package com.alibaba.android.rainbow_data_remote.model.animoji;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AddAnimojiVO extends BaseVO {

    public PhotoWallMediaBean getBean() {
        return bean;
    }

    private PhotoWallMediaBean bean;

    public void setBean(PhotoWallMediaBean bean) {
        this.bean = bean;
    }
    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        // fastjson binds the "result" text to the bean class, so keys are matched to bean
        // properties by name.
        bean = JSON.parseObject(result.getString("result"),PhotoWallMediaBean.class);

    }
}
