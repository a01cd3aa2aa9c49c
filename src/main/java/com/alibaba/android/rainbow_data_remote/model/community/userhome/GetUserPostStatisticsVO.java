/*
 * Parses a reply of per-tab post statistics into PostTabBean entries exposed through getPostTabs.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTabBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/***
 * 获取用户统计帖子接口
 *
 */
public class GetUserPostStatisticsVO extends BaseVO {
    private List<PostTabBean> postTabs;

    public List<PostTabBean> getPostTabs() {
        return postTabs;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        String resultStr = result.getString("result");
        // A null reply returns before this and leaves postTabs as it was. Otherwise
        // JsonParseUtil.parserJsonArray turns the "result" text into PostTabBean elements.
        postTabs = JsonParseUtil.parserJsonArray(PostTabBean.class, resultStr);
    }
}
