/*
 * Holds one topic header as a PostTopicBean, built from the response's result text.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

/**
 * 描述: topic header vo
 */
public class TopicHeaderVO extends BaseVO {

    private PostTopicBean postTopicBean;

    /**
     * Follows the same path as the spot header: the result text goes to
     * JsonParseUtil.parserJsonObject, and the null check guards only o itself, not the result key.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        //解析返回的json数据
        postTopicBean = JsonParseUtil.parserJsonObject(PostTopicBean.class, o.getString("result"));
    }

    public PostTopicBean getPostTopicBean() {
        return postTopicBean;
    }
}
