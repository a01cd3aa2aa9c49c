/*
 * Parses the reply to adding a photo-wall picture into one PhotoWallMediaBean, which callers read
 * with getBean or replace with setBean.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/***
 * 新增个人头图接口
 *
 */
public class CommunityInsertUserPicVO extends BaseVO {
    private PhotoWallMediaBean bean;

    public PhotoWallMediaBean getBean() {
        return bean;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String data = result.getString("result");
        // The "result" value is JSON object text, which fastjson maps field by field onto
        // PhotoWallMediaBean; a null reply skips this and leaves bean unchanged.
        bean = JSON.parseObject(data, PhotoWallMediaBean.class);
    }

    public void setBean(PhotoWallMediaBean bean) {
        this.bean = bean;
    }
}
