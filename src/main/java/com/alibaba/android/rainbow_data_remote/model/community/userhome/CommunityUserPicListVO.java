/*
 * Parses the photo-wall reply into a list of PhotoWallMediaBean, one per picture, exposed through
 * getList.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/***
 * 拉取个人头图接口
 *
 */
public class CommunityUserPicListVO extends BaseVO {
    private List<PhotoWallMediaBean> list;

    public List<PhotoWallMediaBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String data = result.getString("result");
        // A null reply returns earlier and leaves list unchanged. Otherwise each element of the
        // "result" JSON array becomes one bean, in order.
        list = JSON.parseArray(data, PhotoWallMediaBean.class);
    }
}
