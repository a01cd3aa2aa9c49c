/*
 * Parses the reply that lists a user's labels into a List of LabelResultListBean, readable through
 * getList.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/***
 * 拉取个人标签接口
 *
 */
public class CommunityLabelSeeVO extends BaseVO {
    private List<LabelResultListBean> list;

    public List<LabelResultListBean> getList() {
        return list;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if(result == null){
            return;
        }
        String data = result.getString("result");
        // The "result" text must be a JSON array; fastjson builds one LabelResultListBean per
        // element, in array order.
        list = JSON.parseArray(data,LabelResultListBean.class);
    }
}
