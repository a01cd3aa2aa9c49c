/*
 * Serializes a FaceSearchStarBean into a fastjson JSON string holding its id, name, avatar, score
 * and show flag.
 */
package com.alibaba.android.luffy.face.common.util;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class StarBeanJsonUtil {
    /**
     * 明星对象转JSON字符串
     */
    public static String starBeanToJson(FaceSearchStarBean bean) {
        // A null bean yields null rather than an empty JSON object.
        if (bean == null) {
            return null;
        }

        JSONObject jsonObj = new JSONObject();
        // If a put throws JSONException, the trace is printed and the fields added so far are
        // still serialized.
        try {
            jsonObj.put("starId", bean.getStarId());
            jsonObj.put("starName", bean.getStarName());
            jsonObj.put("starAvatar", bean.getStarAvatar());
            jsonObj.put("score", bean.getScore());
            jsonObj.put("isShow", bean.isShow());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }
}
