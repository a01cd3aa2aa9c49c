/*
 * Splits the object under the response's "result" key into two lists: posts of PostLocationBean
 * and aois of AoiBean, each read through its own getter.
 */
package com.alibaba.android.rainbow_data_remote.model.lbs;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Title: PostLocationNearByPostVO
 */
public class PostLocationNearByPostVO extends BaseVO {
    List<PostLocationBean> posts;
    List<AoiBean> aois;

    public List<AoiBean> getAois() {
        return aois;
    }

    public List<PostLocationBean> getPosts() {
        return posts;
    }

    @Override
    public void parseResponse(JSONObject result) {
        if (result == null) {
            return;
        }
        // Both lists come from this one nested object, so "result" must be present as an object.
        // Within it, a missing "posts" or "aois" key leaves only that list null.
        JSONObject object = result.getJSONObject("result");
        this.posts = JSON.parseObject(object.getString("posts"), new TypeReference<List<PostLocationBean>>() {
        });
        this.aois = JSON.parseObject(object.getString("aois"), new TypeReference<List<AoiBean>>() {
        });
    }
}
