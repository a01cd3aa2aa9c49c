/*
 * Reads one page of feed posts. The "result" object supplies a nextCursor for the following
 * request and a "values" array that is parsed into PostBean items. Both values are exposed through
 * getters, and neither is cleared when a response lacks "result".
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class CommunityFeedSeeByPageVO extends BaseVO {

    public static final String TAG = "CommunityFeedSeeByPageVO";

    List<PostBean> postlist;
    private long nextCursor;

    public long getNextCursor() {
        return nextCursor;
    }

    public List<PostBean> getPostlist() {
        return postlist;
    }

    @Override
    public void parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject object = jsonObject.getJSONObject("result");
        if (object == null) {
            return;
        }
        // The whole result object is logged at warn level on every parse.
        LogUtils.warn(TAG, object.toJSONString());
        nextCursor = object.getLongValue("nextCursor");
        // The TypeReference keeps the generic element type, so the list holds PostBean objects
        // rather than plain JSONObjects.
        postlist=JSON.parseObject(object.getString("values"), new TypeReference<List<PostBean>>() {});
    }
}
