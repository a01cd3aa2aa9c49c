/*
 * Parses the reply listing posts tied to an address into PostAoiResultBean entries, exposed
 * through getPostAoiResult.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.PostAoiResultBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/***
 * 获取地址发布的帖子接口
 */
public class GetPostAoiResultVO extends BaseVO {
    private List<PostAoiResultBean> postAoiResult;

    public List<PostAoiResultBean> getPostAoiResult() {
        return postAoiResult;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String resultStr = result.getString("result");
        // Conversion is handed to JsonParseUtil.parserJsonArray, element class first and raw
        // "result" text second; whatever list it returns is stored unchanged.
        postAoiResult = JsonParseUtil.parserJsonArray(PostAoiResultBean.class, resultStr);
    }
}
