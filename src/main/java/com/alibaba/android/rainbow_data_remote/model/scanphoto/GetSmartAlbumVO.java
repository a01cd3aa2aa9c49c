/*
 * Response model for a smart-album request: parseResponse turns the JSON text under "result" into
 * a SmartAlbumBean with fastjson. The result is then read through getAlbumBean or replaced through
 * setAlbumBean.
 */
package com.alibaba.android.rainbow_data_remote.model.scanphoto;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SmartAlbumBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetSmartAlbumVO extends BaseVO {

    private SmartAlbumBean albumBean;

    public SmartAlbumBean getAlbumBean() {
        return albumBean;
    }

    public void setAlbumBean(SmartAlbumBean albumBean) {
        this.albumBean = albumBean;
    }

    @Override
    public void parseResponse(JSONObject data) {
        // A null payload returns early and keeps any bean set before.
        if (data == null)
            return;
        // There is no try/catch here, so malformed JSON under "result" reaches the caller as a
        // fastjson exception.
        albumBean = JSON.parseObject(data.getString("result"), SmartAlbumBean.class);
    }

}
