/*
 * Parses a topic search response into a list of PostTopicBean, which getTopicList returns.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 描述: 查询话题
 */
public class QueryTopicVO extends BaseVO {

    private List<PostTopicBean> topicList;

    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        //解析返回的json数据
        try {
            // The result text is parsed as a typed list only when the result key exists. If the
            // key is missing, topicList keeps its previous value, and a parse failure is caught
            // and printed.
            if (o.containsKey("result")) {
                String resultJson = o.getString("result");
                List<PostTopicBean> list = JSON.parseObject(resultJson, new TypeReference<List<PostTopicBean>>() {});
                this.topicList = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<PostTopicBean> getTopicList() {
        return topicList;
    }
}
