/*
 * Reads one page of posts. The "result" object gives a nextCursor for requesting the next page and
 * a "values" array that is parsed as PostBean items. Unlike CommunityFeedSeeByPageVO, this class
 * wraps the parsing in a try block and does not log the payload.
 */
package com.alibaba.android.rainbow_data_remote.model.community;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class CommunityPostSeeByPageVO extends BaseVO {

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
        // Without a "result" object, both fields keep their earlier values.
        if (object == null) {
            return;
        }
        try {
            // getLongValue gives 0 when "nextCursor" is absent; if "values" then fails to parse,
            // nextCursor is already updated but postlist is not, and the error is logged.
            nextCursor = object.getLongValue("nextCursor");
            postlist = JSON.parseObject(object.getString("values"), new TypeReference<List<PostBean>>() {
            });
        } catch (Exception e) {
            LogUtils.error("CommunityPostSeeByPageVO", "failed to parse post lists, e: " + e);
        }
    }

}
